/*
 * Drives the real window as a user would: its menus, the dialogs they open, the Agregar form and
 * the command field, then reads the labels, the table and the tree they show. Needs a display
 * (Xvfb in CI). Processes tick once a second, so their times are kept small.
 */
package so;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a new frame and an empty screen. The helpers run Swing work through enSwing and
 * wait for the process threads with esperar.
 */
class MainFrameTest {

	private MainFrame mFrame;

	@BeforeEach
	void abrir() throws Exception {
		mFrame = enSwing(() -> new MainFrame());
		enSwing(() -> { mFrame.setVisible(true); return null; });
	}

	@AfterEach
	void cerrar() throws Exception {
		// Disposing every window, including forms, dialogs and tree windows, keeps dialogo,
		// formulario and arboles from finding windows left by an earlier test.
		enSwing(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	@Test
	void arrancaConDiagramaContadoresMenusYComando() throws Exception {
		assertEquals("Threads", mFrame.getTitle());
		assertEquals("Recursos: 10", etiqueta("lblRecursos"));
		assertEquals("Quantum: 5", etiqueta("lblQuantum"));
		JMenuBar barra = mFrame.getJMenuBar();
		assertEquals("Proceso", barra.getMenu(0).getText());
		assertEquals("Ver", barra.getMenu(1).getText());
		assertTrue(((JTextField) campo("txtInput")).isShowing());

		// The placeholder diagram is painted under the labels.
		Container contenido = ((JLabel) campo("lblNuevo")).getParent();
		BufferedImage pantalla = enSwing(() -> {
			// Paints the content pane into an off-screen image, so the check needs no real screen
			// capture. It expects the placeholder's color at pixel (5, 5).
			BufferedImage imagen = new BufferedImage(748, 410, BufferedImage.TYPE_INT_RGB);
			contenido.paint(imagen.getGraphics());
			return imagen;
		});
		assertEquals(0x808080, pantalla.getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	void agregarRegistraYArrancaElProceso() throws Exception {
		// The values are pid, name, resources, parent and total time, in the form's field order.
		// Null means no message was shown, so the process was accepted.
		assertNull(agregar("1", "a", "2", "0", "3"));
		assertEquals("1", etiqueta("lblNuevo"));
		assertEquals(1, filas());
		assertFalse(enSwing(() -> formulario().isShowing()));
		esperar(() -> etiqueta("lblNuevo").isEmpty(), 3);
	}

	@Test
	void agregarRechazaCadaEntradaInvalida() throws Exception {
		// Takes pid 1 and stays for 50 ticks, so the first case finds the pid taken.
		assertNull(agregar("1", "a", "1", "0", "50"));
		// Each case gives the pid and the expected message. The optional 3rd, 4th and 5th entries
		// override resources, parent and time, which default to 1, 0 and 1. For example, {"2", …,
		// "1", "9"} gives pid 2, resources 1, parent 9 and time 1.
		String[][] casos = {
			{ "1", "El id de proceso 1 no esta disponible." },
			{ "0", "El id de proceso debe ser un entero positivo." },
			{ "2", "La cantidad de recursos no puede ser negativa.", "-1" },
			{ "2", "El proceso indicado como padre con id 9 no existe.", "1", "9" },
			{ "2", "El tiempo total del proceso debe ser un entero positivo.", "1", "0", "0" },
			{ "2", "PID, Recursos, Padre y Tiempo Total deben ser enteros.", "x" },
		};
		for (String[] caso : casos) {
			String recursos = caso.length > 2 ? caso[2] : "1";
			String padre = caso.length > 3 ? caso[3] : "0";
			String tiempo = caso.length > 4 ? caso[4] : "1";
			assertEquals(caso[1], agregar(caso[0], "b", recursos, padre, tiempo));
			// Still a single row, so no refused case registered anything.
			assertEquals(1, filas());
		}
	}

	@Test
	void recursosCubiertosAdmitenYSeDevuelvenAlTerminar() throws Exception {
		// With 10 resources, process 1 takes 4 and leaves 6. Process 2 needs 7 and waits in Nuevo
		// until 1 finishes and returns its 4, which gives 10, and then takes 7, which leaves 3.
		agregar("1", "a", "4", "0", "1");
		agregar("2", "b", "7", "0", "1");
		esperar(() -> etiqueta("lblEjecucion").equals("1"), 4);
		assertEquals("2", etiqueta("lblNuevo"));
		assertEquals("Recursos: 6", etiqueta("lblRecursos"));
		// The table follows the state and the time left.
		esperar(() -> tabla().getValueAt(0, 3) == Proceso.Estado.Terminado, 3);
		assertEquals(0, tabla().getValueAt(0, 6));
		esperar(() -> etiqueta("lblEjecucion").equals("2"), 5);
		assertEquals("Recursos: 3", etiqueta("lblRecursos"));
		esperar(() -> filas() == 0, 4);
		assertEquals("Recursos: 10", etiqueta("lblRecursos"));
	}

	@Test
	void quantumAlternaLosProcesosEnEjecucion() throws Exception {
		// With a quantum of 1, each process runs one tick and then goes back to the tail of Listo,
		// so two processes needing 2 ticks each alternate 1, 2, 1, 2.
		assertNull(responder("Cambiar Quantum", "1"));
		assertEquals("Quantum: 1", etiqueta("lblQuantum"));
		agregar("1", "a", "1", "0", "2");
		agregar("2", "b", "1", "0", "2");
		List<String> turnos = historia("lblEjecucion");
		esperar(() -> filas() == 0, 12);
		// The label is emptied between turns, so the empty texts are dropped before the order is
		// compared.
		turnos.removeIf(String::isEmpty);
		assertEquals(List.of("1", "2", "1", "2"), turnos);
	}

	@Test
	void soloElPrimeroDeListoYDeAUnoPasaAEjecucion() throws Exception {
		Proceso a = sinArrancar(1);
		Proceso b = sinArrancar(2);
		enSwing(() -> {
			mFrame.transicionNuevoAListo(a);
			mFrame.transicionNuevoAListo(b);
			// Process b is second in Listo, so the frame leaves it there.
			mFrame.transicionListoAEjecucion(b);
			return null;
		});
		assertEquals("", etiqueta("lblEjecucion"));
		enSwing(() -> {
			mFrame.transicionListoAEjecucion(a);
			// Process a takes Ejecucion. Process b, now first in Listo, is still kept out because
			// Ejecucion already holds a process.
			mFrame.transicionListoAEjecucion(b);
			return null;
		});
		assertEquals("1", etiqueta("lblEjecucion"));
		assertEquals("2", etiqueta("lblListo"));
	}

	@Test
	void comandoNuevoCreaYCorreElProceso() throws Exception {
		// A line with three fields, or with a parent that is not a number, registers nothing, as
		// the single row checked below shows.
		escribir("nuevo 4, x, 20");
		escribir("nuevo 5, x, 20, y");
		escribir("nuevo 3, editor, 2, 1");
		// Checked and registered like Agregar: a taken pid and negative resources are refused.
		escribir("nuevo 3, otro, 2, 1");
		escribir("nuevo 6, x, -5, 1");
		assertEquals("3", etiqueta("lblNuevo"));
		assertEquals(1, filas());
		// The command field is emptied after each line.
		assertEquals("", enSwing(() -> ((JTextField) campo("txtInput")).getText()));
		esperar(() -> etiqueta("lblEjecucion").equals("3"), 4);
		// 10 minus the 2 resources of process 3.
		assertEquals("Recursos: 8", etiqueta("lblRecursos"));
		esperar(() -> etiqueta("lblTerminado").equals("3"), 3);
		esperar(() -> etiqueta("lblTerminado").isEmpty(), 3);
		assertEquals("Recursos: 10", etiqueta("lblRecursos"));
		assertEquals("", etiqueta("lblNuevo"));
	}

	@Test
	void dormirYDespertar() throws Exception {
		agregar("1", "a", "1", "0", "3");
		agregar("2", "b", "1", "0", "1");
		esperar(() -> etiqueta("lblEjecucion").equals("1"), 4);
		assertNull(responder("Dormir", "1"));
		assertEquals("1", etiqueta("lblEspera"));
		// Process 1 is in Espera now, so a second Dormir is refused.
		assertEquals("El proceso con id 1 no esta en el estado Ejecucion.", responder("Dormir", "1"));
		assertEquals("El ID del proceso debe ser un entero positivo.", responder("Dormir", "x"));
		assertEquals("El proceso con id 9 no existe.", responder("Despertar", "9"));
		// While 1 sleeps, 2 runs and leaves. Process 1 stays in Espera, because its own steps do
		// nothing there.
		esperar(() -> filas() == 1, 5);
		assertEquals("1", etiqueta("lblEspera"));
		assertNull(responder("Despertar", "1"));
		assertEquals("", etiqueta("lblEspera"));
		esperar(() -> filas() == 0, 6);
	}

	@Test
	void matarPasaLosHijosAlPadreYMatarRecursivoLosDescendientes() throws Exception {
		// The parent chains are 1→2→3 and 4→5. Processes 1 to 5 take 1 resource each and leave 5.
		// Process 6 needs 20, so it never leaves Nuevo.
		agregar("1", "a", "1", "0", "50");
		agregar("2", "b", "1", "1", "50");
		agregar("3", "c", "1", "2", "50");
		agregar("4", "d", "1", "0", "50");
		agregar("5", "e", "1", "4", "50");
		agregar("6", "f", "20", "0", "50");
		List<String> terminados = historia("lblTerminado");
		assertNull(responder("Matar", "4"));
		// 6 never left Nuevo, so it gives back nothing.
		assertNull(responder("Matar", "6"));
		// Killing 4 returns its 1 resource (5 + 1 = 6) and removes 2 of the 6 rows.
		esperar(() -> filas() == 4 && etiqueta("lblNuevo").isEmpty(), 3);
		assertEquals("Recursos: 6", etiqueta("lblRecursos"));
		// Row 3 is process 5, now hung from 4's parent, 0.
		assertEquals(0, tabla().getValueAt(3, 2));
		assertNull(responder("Matar Recursivo", "1"));
		esperar(() -> filas() == 1, 3);
		assertEquals(5, tabla().getValueAt(0, 0));
		// The terminated label is expected to have shown 4 alone and then 1, 2 and 3 together.
		assertTrue(terminados.contains("4") && terminados.contains("1, 2, 3"), terminados.toString());
	}

	@Test
	void cambiarRecursosAdmiteAlQueEspera() throws Exception {
		assertNull(responder("Cambiar Recursos", "0"));
		agregar("1", "a", "2", "0", "50");
		// Longer than one tick, so the process has had a step in which to leave Nuevo and did not.
		Thread.sleep(1500);
		assertEquals("1", etiqueta("lblNuevo"));
		assertNull(responder("Cambiar Recursos", "5"));
		esperar(() -> etiqueta("lblNuevo").isEmpty(), 3);
		assertEquals("Recursos: 3", etiqueta("lblRecursos"));
	}

	@Test
	void verTablaMuestraYOcultaLaTabla() throws Exception {
		int alto = mFrame.getHeight();
		clic("Tabla");
		assertTrue(tabla().isShowing());
		// Showing the table makes the frame 150 pixels taller.
		assertEquals(alto + 150, mFrame.getHeight());
		clic("Tabla");
		assertFalse(tabla().isShowing());
		assertEquals(alto, mFrame.getHeight());
	}

	@Test
	void verArbolDibujaElArbolActual() throws Exception {
		clic("Arbol");
		// With only the root in the tree, no tree window is shown.
		assertTrue(arboles().isEmpty());

		agregar("1", "a", "1", "0", "50");
		agregar("2", "b", "1", "1", "50");
		agregar("3", "c", "1", "1", "50");
		clic("Arbol");
		// The dot text the frame is expected to write on Arbol, with one parent->child edge per
		// process, named as getNombreAndPid.
		String dot = new String(Files.readAllBytes(new File("c:\\temp.txt").toPath()));
		assertTrue(dot.contains("\"INIT[0]\"->\"a[1]\"") && dot.contains("\"a[1]\"->\"b[2]\"") && dot.contains("\"a[1]\"->\"c[3]\""), dot);
		List<VerArbol> primero = arboles();
		assertEquals(1, primero.size());
		int altoConA = primero.get(0).getContentPane().getPreferredSize().height;

		responder("Matar", "1");
		esperar(() -> filas() == 2, 3);
		clic("Arbol");
		dot = new String(Files.readAllBytes(new File("c:\\temp.txt").toPath()));
		// Once 1 is gone, its children hang from the root, one level fewer, so the new image is
		// shorter.
		assertTrue(dot.contains("\"INIT[0]\"->\"b[2]\"") && !dot.contains("a[1]"), dot);
		List<VerArbol> segundo = arboles();
		// Leaves only the window opened by the second click.
		segundo.removeAll(primero);
		assertTrue(segundo.get(0).getContentPane().getPreferredSize().height < altoConA);
	}

	// Fills and accepts the Agregar form; returns the message it shows, or null.
	private String agregar(String... pValores) throws Exception {
		clic("Agregar");
		enSwing(() -> {
			List<JTextField> campos = buscar(formulario(), JTextField.class);
			for (int i = 0; i < pValores.length; i++) {
				campos.get(i).setText(pValores[i]);
			}
			// Queued rather than run here, because the click may open a modal message. That
			// message would block enSwing, and mensaje needs to find it afterwards.
			SwingUtilities.invokeLater(() -> buscar(formulario(), JButton.class).get(0).doClick());
			return null;
		});
		return mensaje();
	}

	// Clicks the menu item, answers its input dialog; returns the message that follows, or null.
	private String responder(String pItem, String pValor) throws Exception {
		// Queued for the same reason: the item opens a modal input dialog, which would otherwise
		// block this thread.
		SwingUtilities.invokeLater(() -> item(pItem).doClick());
		esperar(() -> dialogo() != null, 5);
		enSwing(() -> {
			buscar(dialogo(), JTextField.class).get(0).setText(pValor);
			buscar(dialogo(), JButton.class).get(0).doClick();
			return null;
		});
		return mensaje();
	}

	private String mensaje() throws Exception {
		// This empty task runs only after the queued click. If that click opened a modal dialog,
		// the task runs in the dialog's event loop, so the dialog is up before the check.
		enSwing(() -> null);
		return enSwing(() -> {
			JOptionPane panel = dialogo();
			if (panel == null) {
				return null;
			}
			// Closes the message. The pane still returns its message afterwards.
			buscar(panel, JButton.class).get(0).doClick();
			return (String) panel.getMessage();
		});
	}

	private void escribir(String pLinea) throws Exception {
		enSwing(() -> {
			JTextField txtInput = (JTextField) campo("txtInput");
			txtInput.setText(pLinea);
			// Calls the listeners directly instead of posting the key press, so the command has
			// finished before enSwing returns.
			KeyEvent enter = new KeyEvent(txtInput, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : txtInput.getKeyListeners()) {
				l.keyPressed(enter);
			}
			return null;
		});
	}

	private void clic(String pItem) throws Exception {
		enSwing(() -> { item(pItem).doClick(); return null; });
	}

	private JMenuItem item(String pTexto) {
		JMenuBar barra = mFrame.getJMenuBar();
		for (int m = 0; m < barra.getMenuCount(); m++) {
			for (int i = 0; i < barra.getMenu(m).getItemCount(); i++) {
				if (barra.getMenu(m).getItem(i).getText().equals(pTexto)) {
					return barra.getMenu(m).getItem(i);
				}
			}
		}
		throw new AssertionError(pTexto);
	}

	private static JOptionPane dialogo() {
		for (Window w : Window.getWindows()) {
			// isShowing skips hidden dialogs that still exist.
			if (w.isShowing() && !buscar(w, JOptionPane.class).isEmpty()) {
				return buscar(w, JOptionPane.class).get(0);
			}
		}
		return null;
	}

	private static NuevoProceso formulario() {
		for (Window w : Window.getWindows()) {
			// isDisplayable, not isShowing: a form hidden after Aceptar is still found, which lets
			// the test check that it closed.
			if (w instanceof NuevoProceso && w.isDisplayable()) {
				return (NuevoProceso) w;
			}
		}
		return null;
	}

	private static List<VerArbol> arboles() throws Exception {
		return enSwing(() -> {
			List<VerArbol> lista = new ArrayList<VerArbol>();
			for (Window w : Window.getWindows()) {
				if (w instanceof VerArbol && w.isShowing()) {
					lista.add((VerArbol) w);
				}
			}
			return lista;
		});
	}

	/**
	 * Searches depth first with the root before its children. The form's text fields therefore
	 * come in the order they were added, and get(0) is the first one.
	 */
	private static <T> List<T> buscar(Component pRaiz, Class<T> pTipo) {
		List<T> lista = new ArrayList<T>();
		if (pTipo.isInstance(pRaiz)) {
			lista.add(pTipo.cast(pRaiz));
		}
		if (pRaiz instanceof Container) {
			for (Component c : ((Container) pRaiz).getComponents()) {
				lista.addAll(buscar(c, pTipo));
			}
		}
		return lista;
	}

	private Object campo(String pNombre) throws Exception {
		// Reads MainFrame's private fields by name, so renaming a field there breaks these tests.
		Field f = MainFrame.class.getDeclaredField(pNombre);
		f.setAccessible(true);
		return f.get(mFrame);
	}

	private String etiqueta(String pNombre) throws Exception {
		return enSwing(() -> ((JLabel) campo(pNombre)).getText());
	}

	// Every text the label shows from now on.
	private List<String> historia(String pNombre) throws Exception {
		List<String> textos = Collections.synchronizedList(new ArrayList<String>());
		((JLabel) campo(pNombre)).addPropertyChangeListener("text", e -> textos.add((String) e.getNewValue()));
		return textos;
	}

	/**
	 * Has no frame and no thread, so it moves only when a test calls the transitions directly.
	 */
	private static Proceso sinArrancar(int pPid) {
		Proceso temp = new Proceso();
		temp.setPid(pPid);
		temp.setRecursos(1);
		temp.setTiempoTotal(1);
		return temp;
	}

	private JTable tabla() throws Exception {
		return (JTable) campo("mTabla");
	}

	private int filas() throws Exception {
		return enSwing(() -> tabla().getRowCount());
	}

	private static void esperar(Callable<Boolean> pCondicion, int pSegundos) throws Exception {
		long fin = System.currentTimeMillis() + pSegundos * 1000L;
		while (!pCondicion.call()) {
			// Fails once the deadline passes. The condition is polled every 50 ms.
			assertTrue(System.currentTimeMillis() < fin, "no llego a tiempo");
			Thread.sleep(50);
		}
	}

	/**
	 * Runs the task on the Swing thread and returns its result. An exception in the task reaches
	 * the caller through get as an ExecutionException.
	 */
	private static <T> T enSwing(Callable<T> pTarea) throws Exception {
		FutureTask<T> tarea = new FutureTask<T>(pTarea);
		SwingUtilities.invokeAndWait(tarea);
		return tarea.get();
	}
}
