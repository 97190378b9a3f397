/*
 * Simulates a process scheduler in a Swing window. Five Estado queues (new, ready, running,
 * waiting, finished) sit over a state-diagram image, along with a pid-keyed table of processes and
 * two shared counters: free resources and quantum. Processes enter through agregarProceso, which
 * validates and registers them, or through the typed "nuevo" command, and then start as threads.
 * The public synchronized transition methods take the frame's lock while they move a process
 * between queues, adjust the resource pool and refresh every label. Menu actions let the user
 * sleep, wake, kill or recursively kill a process by pid, change the counters, toggle the table,
 * or render the parent tree with Graphviz dot.
 */
package so;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Holds all scheduler state itself, so each process has to be given this frame through setFrame
 * before it starts.
 */
public class MainFrame extends JFrame {

	/**
	 * A process is removed from one of these queues before it is added to another, so it is
	 * expected to be in only one of them. Their names are assigned in the constructor after
	 * jbInit.
	 */
	private Estado mNuevo       = new Estado();
	private Estado mEspera      = new Estado();
	private Estado mEjecucion   = new Estado();
	private Estado mListo       = new Estado();
	private Estado mTerminado   = new Estado();

	/**
	 * Every process accepted by agregarProceso, keyed by pid. It backs the pid-uniqueness and
	 * parent checks, the menu lookups, the tree and the recursive kill. Only
	 * transicionTerminadoANada removes entries.
	 */
	private Hashtable<Integer, Proceso> mTablaDeProcesos = new Hashtable<Integer, Proceso>();

	private JLabel lblEspera   = new JLabel();
	private JLabel lblListo    = new JLabel();
	private JLabel lblNuevo    = new JLabel();
	private JLabel lblTerminado = new JLabel();
	private JLabel lblEjecucion = new JLabel();
	private JLabel lblRecursos = new JLabel();
	private JLabel lblQuantum = new JLabel();
	
	private JTextField txtInput = new JTextField();

	/**
	 * Free resource units. They are deducted when a process is admitted to Listo and given back
	 * when it leaves Terminado. For example, with 10 free, a process needing 4 leaves 6, and a
	 * second one needing 7 stays in Nuevo.
	 */
	private Integer mRecursos  = 10;
	/**
	 * Exposed through getQuantum and shown on lblQuantum. Only the menu and setQuantum change it.
	 */
	private Integer mQuantum   = 5;

	private JMenuBar mnuBarra = new JMenuBar();
	private JMenu mnuProceso = new JMenu();
	private JMenuItem mnuAgregar = new JMenuItem();
	private NuevoProceso mNewProcFrame = new NuevoProceso();
	private JMenuItem mnuDormir = new JMenuItem();
	private JMenuItem mnuDespertar = new JMenuItem();
	private JMenuItem mnuMatar = new JMenuItem();
	private JMenuItem mnuMatarRecursivo = new JMenuItem();
	private JMenu mnuVer = new JMenu();
	private JMenuItem mnuArbol = new JMenuItem();
	private TableModelProcesos mModelo = new TableModelProcesos();
	private JTable mTabla = new JTable(mModelo);
	/**
	 * Set in jbInit to the scroll pane that wraps mTabla. It starts hidden and menuVerTabla
	 * toggles it.
	 */
	private JScrollPane mTablaPanel = null;

	private Planificador mSo = new Planificador();
	private JMenuItem mnuTabla = new JMenuItem();
	private JMenuItem mnuCambiarQuantum = new JMenuItem();
	private JMenuItem mnuCambiarRecursos = new JMenuItem();
	
	/**
	 * If jbInit throws, the exception is printed and the frame is kept, possibly only partly
	 * built.
	 */
	public MainFrame() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		mNuevo.setNombre("Nuevo");
		mListo.setNombre("Listo");
		mEjecucion.setNombre("Ejecucion");
		mEspera.setNombre("Espera");
		mTerminado.setNombre("Terminado");
	}

	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}

	private void jbInit() throws Exception {

		// Gives the new-process dialog a reference back to this frame.
		mNewProcFrame.setFrame(this);

		this.setTitle("Threads");
		this.setResizable(false);
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);


		BgBorder borde = new BgBorder();
		// Resolved relative to BgBorder's class. If the resource is missing, the URL is null and
		// openStream throws, which the inner catch turns into a console message, leaving the
		// border without an image.
		URL imageURL = BgBorder.class.getResource("images/diagramaEstados.png");
		try {

			BufferedImage temp = null;
			try {
				temp = ImageIO.read(imageURL.openStream());
				borde.setImagen(temp);
			}
			catch (Exception ex) {
				System.out.println("carga de imagen fail !");
			}
			finally {
			}
		}
		finally {

		}

		JPanel base      = new JPanel();
		base.setLayout(new BorderLayout());

		JPanel contenido = new JPanel();
		contenido.setBorder(borde);
		// A null layout places each label by the absolute bounds set below, so the labels line up
		// with the diagram drawn by the border.
		contenido.setLayout(null);

		mnuArbol.setText("Arbol");
		mnuArbol.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuVerArbol(e);
			}
		});
		mnuVer.setText("Ver");
		mnuMatarRecursivo.setText("Matar Recursivo");
		mnuMatarRecursivo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoMatarR(e);
			}
		});
		mnuMatar.setText("Matar");
		mnuMatar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoMatar(e);
			}
		});
		mnuDespertar.setText("Despertar");
		mnuDespertar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoDespertar(e);
			}
		});
		mnuDormir.setText("Dormir");
		mnuDormir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoDormir(e);
			}
		});
		this.setContentPane(base);
		this.setJMenuBar(mnuBarra);

		// Without a layout manager the panel has no preferred size of its own, so pack() would
		// collapse it. This fixes the area used for the diagram.
		contenido.setPreferredSize(new Dimension(748, 410));

		base.add(contenido, BorderLayout.CENTER);

		JScrollPane tableScroll =  new JScrollPane(mTabla);

		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		Dimension tamanioTabla = new Dimension(748,150);
		tableScroll.setPreferredSize(tamanioTabla);

		mnuCambiarRecursos.setText("Cambiar Recursos");
		mnuCambiarRecursos.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoCambiarRecursos(e);
			}
		});
		mnuCambiarQuantum.setText("Cambiar Quantum");
		mnuCambiarQuantum.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoCambiarQuantum(e);
			}
		});
		mnuTabla.setText("Tabla");
		mnuTabla.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuVerTabla(e);
			}
		});
		mTablaPanel = tableScroll;
		// Starts hidden. menuVerTabla flips this and calls pack so the frame grows or shrinks by
		// the table's 150 pixels.
		mTablaPanel.setVisible(false);

		base.add(tableScroll, BorderLayout.SOUTH);
		base.add(txtInput, BorderLayout.NORTH);

		// Menu Items y menu's

		mnuAgregar.setText("Agregar");
		mnuAgregar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuProcesoAgregar(e);
			}
		});

		mnuProceso.setText("Proceso");

		// Each state label shows its queue's pid list, and its bounds place it over the matching
		// box of the diagram.
		lblTerminado.setText("");
		lblTerminado.setBounds(new Rectangle(445, 45, 280, 50));
		lblTerminado.setHorizontalAlignment(SwingConstants.CENTER);
		lblTerminado.setHorizontalTextPosition(SwingConstants.CENTER);
		lblTerminado.setBackground(new Color(0, 255, 132));
		lblTerminado.setForeground(Color.white);
		lblTerminado.setFont(new Font("Tahoma", Font.BOLD, 12));

		lblEjecucion.setText("");
		lblEjecucion.setBounds(new Rectangle(495, 190, 175, 50));
		lblEjecucion.setHorizontalAlignment(SwingConstants.CENTER);
		lblEjecucion.setHorizontalTextPosition(SwingConstants.CENTER);
		lblEjecucion.setBackground(new Color(0, 255, 132));
		lblEjecucion.setForeground(Color.white);
		lblEjecucion.setFont(new Font("Tahoma", Font.BOLD, 12));

		// Campo de comandos: la linea escrita se procesa al presionar Enter.
		txtInput.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		txtInput.setBackground(Color.black);
		txtInput.setCaretColor(Color.white);
		txtInput.setForeground(Color.white);
		txtInput.setDisabledTextColor(new Color(214, 214, 214));
		// Only Enter is acted on; other keys edit the field normally.
		txtInput.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				txtInput_keyPressed(e);
			}
		});



		lblNuevo.setText("");
		lblNuevo.setBounds(new Rectangle(15, 45, 280, 50));
		lblNuevo.setHorizontalAlignment(SwingConstants.CENTER);
		lblNuevo.setHorizontalTextPosition(SwingConstants.CENTER);
		lblNuevo.setBackground(new Color(0, 255, 132));
		lblNuevo.setForeground(Color.white);
		lblNuevo.setFont(new Font("Tahoma", Font.BOLD, 12));

		lblListo.setText("");
		lblListo.setBounds(new Rectangle(20, 190, 280, 50));
		lblListo.setHorizontalAlignment(SwingConstants.CENTER);
		lblListo.setHorizontalTextPosition(SwingConstants.CENTER);
		lblListo.setBackground(new Color(0, 255, 132));
		lblListo.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblListo.setForeground(Color.white);

		lblEspera.setText("");
		lblEspera.setBounds(new Rectangle(230, 345, 280, 50));
		lblEspera.setHorizontalAlignment(SwingConstants.CENTER);
		lblEspera.setHorizontalTextPosition(SwingConstants.CENTER);
		lblEspera.setBackground(new Color(0, 255, 132));
		lblEspera.setForeground(Color.white);
		lblEspera.setFont(new Font("Tahoma", Font.BOLD, 12));
		
		// These two labels use black text, unlike the white state labels, and sit stacked at y 335
		// and 350.
		lblRecursos.setText("");
		lblRecursos.setBounds(new Rectangle(500, 335, 280, 20));
		lblRecursos.setHorizontalAlignment(SwingConstants.CENTER);
		lblRecursos.setHorizontalTextPosition(SwingConstants.CENTER);
		lblRecursos.setBackground(new Color(0, 255, 132));
		lblRecursos.setForeground(Color.black);
		lblRecursos.setFont(new Font("Tahoma", Font.BOLD, 12));

		lblQuantum.setText("");
		lblQuantum.setBounds(new Rectangle(500, 350, 280, 20));
		lblQuantum.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuantum.setHorizontalTextPosition(SwingConstants.CENTER);
		lblQuantum.setBackground(new Color(0, 255, 132));
		lblQuantum.setForeground(Color.black);
		lblQuantum.setFont(new Font("Tahoma", Font.BOLD, 12));


		contenido.add(lblEjecucion, null);
		contenido.add(lblTerminado, null);
		contenido.add(lblNuevo, null);
		contenido.add(lblListo, null);
		contenido.add(lblEspera, null);
		contenido.add(lblRecursos, null);
		contenido.add(lblQuantum, null);

		mnuProceso.add(mnuAgregar);
		mnuProceso.add(mnuDormir);
		mnuProceso.add(mnuDespertar);
		mnuProceso.add(mnuMatar);
		mnuProceso.add(mnuMatarRecursivo);
		mnuProceso.add(mnuCambiarQuantum);
		mnuProceso.add(mnuCambiarRecursos);
		mnuBarra.add(mnuProceso);
		mnuVer.add(mnuArbol);
		mnuVer.add(mnuTabla);
		mnuBarra.add(mnuVer);
		
		// Fills the labels once before pack() so the initial size accounts for the counter texts.
		actualizarLabelDeEstado();

		this.pack();

	}

	/**
	 * Rebuilds every label from the current queue contents and counters, then refreshes the table
	 * model. Every transition calls it, so the screen follows each state change.
	 */
	public void actualizarLabelDeEstado() {
		lblNuevo.setText(mNuevo.getListaDePidsAsString());
		lblListo.setText(mListo.getListaDePidsAsString());
		lblEjecucion.setText(mEjecucion.getListaDePidsAsString());
		lblEspera.setText(mEspera.getListaDePidsAsString());
		lblTerminado.setText(mTerminado.getListaDePidsAsString());
		lblRecursos.setText("Recursos: " + mRecursos.toString());
		lblQuantum.setText("Quantum: " + mQuantum.toString());
		mModelo.update();
	}

	/**
	 * Refreshes only the table, leaving the state labels as they are.
	 */
	public void actualizarModelo() {
		mModelo.update();
	}

	// Al presionar Enter se procesa el comando escrito y se limpia el campo.
	private void txtInput_keyPressed(KeyEvent e) {
		// Runs the command and then clears the field, so each line is executed once.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			procesarComando(txtInput.getText());
			txtInput.setText("");
		}
	}

	/**
	 * "nuevo" is the only recognised command; anything else is ignored. Emptiness is checked
	 * before trimming, so a line of spaces passes that check, trims to empty and then matches
	 * nothing. For example, "  nuevo 3, editor, 2, 8" becomes "3, editor, 2, 8".
	 */
	private void procesarComando(String pCmd) {
		if (pCmd == null) return;
		if (pCmd.length() == 0) return;

		pCmd = pCmd.trim();

		// NUEVO []
		if (pCmd.startsWith("nuevo")) {
			pCmd = pCmd.replaceFirst("nuevo", "");
			pCmd = pCmd.trim();
			System.out.println("Comando Nuevo: " + pCmd);
			procesarComandoNuevo(pCmd);
		}
		// END IF NUEVO
	}

	/**
	 * Anything other than exactly four comma-separated fields is silently ignored. A non-numeric
	 * pid, resource count or time throws NumberFormatException, which is printed, and no process
	 * is created; so is agregarProceso's refusal. "3, editor, 2, 8" gives pid 3, name "editor", 2
	 * resources and total time 8.
	 */
	private void procesarComandoNuevo(String pArgs) {
		// SE ESPERA: nuevo pid,nombre,recursos,tiempoTotal
		try {
			String[] argumentos = pArgs.split(",");

			if (argumentos.length == 4) {
				// CREAR EL PROCESO
				Integer pid           = Integer.parseInt( argumentos[0].trim());
				String nombre         = argumentos[1].trim();
				Integer recursos      = Integer.parseInt(argumentos[2].trim());
				Integer tiempoTotal   = Integer.parseInt(argumentos[3].trim());

				Proceso temp = new Proceso();
				temp.setNombre(nombre);
				temp.setPid(pid);
				temp.setRecursos(recursos);
				temp.setTiempoTotal(tiempoTotal);
				temp.setFrame(this);
				temp.setEstado(Proceso.Estado.Nuevo);
				agregarProceso(temp);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {

		}
	}

	/**
	 * Admits a process only if the pool covers its request; otherwise nothing changes and it stays
	 * in Nuevo. With 3 free and a request of 5 it is not moved, while a request of 3 moves it and
	 * leaves 0. Both the check and the deduction happen under the frame's lock.
	 */
	public synchronized void transicionNuevoAListo(Proceso pProc) {
		if (pProc == null)
			return;

		if (mRecursos >= pProc.getRecursos()) {
			mRecursos -= pProc.getRecursos();
			pProc.setEstado(Proceso.Estado.Listo);
			mNuevo.quitarProceso(pProc.getPid());
			mListo.agregarProceso(pProc);
			actualizarLabelDeEstado();
		}
	}

	/**
	 * Not synchronized: it only reads whether the process is first in the Listo queue.
	 */
	public boolean enTopeDeListo(Proceso pProc) {
		return mListo.enTopeDeLaCola(pProc);
	}

	/**
	 * Only the process at the head of Listo may run, and only when Ejecucion is empty, so at most
	 * one process is running through this path. In any other case the call does nothing.
	 */
	public synchronized void transicionListoAEjecucion(Proceso pProc) {
		if (pProc == null)
			return;

		if (!mListo.enTopeDeLaCola(pProc))
			return;

		if (mEjecucion.getCantidadDeProcesos() == 0) {
			mListo.quitarProceso(pProc.getPid());
			pProc.setEstado(Proceso.Estado.Ejecucion);
			mEjecucion.agregarProceso(pProc);
			actualizarLabelDeEstado();
		}
	}

	/**
	 * Returns a running process to Listo through agregarProceso. Its resources stay held, since
	 * they are only given back in transicionTerminadoANada.
	 */
	public synchronized void transicionEjecucionAListo(Proceso pProc) {
		if (pProc == null)
			return;

		mEjecucion.quitarProceso(pProc.getPid());
		pProc.setEstado(Proceso.Estado.Listo);
		mListo.agregarProceso(pProc);
		actualizarLabelDeEstado();
	}

	/**
	 * The process keeps its resources while it sits in Terminado.
	 */
	public synchronized void transicionEjecucionATerminado(Proceso pProc) {
		if (pProc == null)
			return;

		mEjecucion.quitarProceso(pProc.getPid());
		pProc.setEstado(Proceso.Estado.Terminado);
		mTerminado.agregarProceso(pProc);
		actualizarLabelDeEstado();
	}

	/**
	 * Removes every trace of the process: its queue entry, its table row and its model row. Its
	 * resources go back to the pool, and its children are handed to its own parent. If pid 5
	 * (parent 2) has children 7 and 8, they become children of 2; if 5's parent was 0, they hang
	 * from INIT.
	 */
	public synchronized void transicionTerminadoANada(Proceso pProc) {
		if (pProc == null)
			return;

		mTerminado.quitarProceso(pProc.getPid());
		mTablaDeProcesos.remove(pProc.getPid());
		mModelo.quitarProceso(pProc.getPid());

		mRecursos = mRecursos + pProc.getRecursos();

		cambiarPadre(pProc.getPid(), pProc.getPadre());

		actualizarLabelDeEstado();
	}

	public synchronized void setQuantum(Integer pQuantum) {
		mQuantum = pQuantum;
	}

	public Integer getQuantum() {
		return mQuantum;
	}

	/**
	 * Builds a Graphviz tree of parent-to-child edges. It writes a DOT file, runs dot to render it
	 * as JPEG, waits, and then opens VerArbol on the result. Each step has its own try, so a
	 * failure is printed and the later steps still run. An empty table returns before anything is
	 * written.
	 */
	public void generarArbol() {
		if (mTablaDeProcesos.size() == 0) {
			return;
		}

		try {
			File f = new File("c:\\temp.txt");
			// Old output is deleted first, so a run that fails to render leaves no earlier image
			// behind.
			f.delete();

			f = new File("c:\\temp.jpg");
			f.delete();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {

		}

		try {
			BufferedWriter output = new BufferedWriter(new FileWriter("c:\\temp.txt"));

			Hashtable<Integer, String>  nombres = new Hashtable<Integer, String>();
			Hashtable<Integer, Integer> padres  = new Hashtable<Integer, Integer>();

			// Pid 0 stands for the root every top-level process points to, and it is not in the
			// table, so it gets a fixed label.
			nombres.put(0, "INIT[0]");

			for (Iterator iterator = mTablaDeProcesos.keySet().iterator(); iterator.hasNext();) {
				Integer key    = (Integer)iterator.next();
				Proceso temp   = mTablaDeProcesos.get(key);
				nombres.put(key, temp.getNombreAndPid());
				padres.put(key, temp.getPadre());
			}

			String newline = System.getProperty("line.separator");
			output.write("digraph Tree {" + newline);


			// Each registered process produces exactly one edge, from its parent's label to its
			// own.
			for (Iterator iterator = padres.keySet().iterator(); iterator.hasNext();) {
				Integer key = (Integer) iterator.next();
				// Unboxes the stored parent pid for the name lookup.
				int padre = padres.get(key);

				String nombrePadre = nombres.get(padre);
				String nombre      = nombres.get(key);

				output.write("\"" + nombrePadre + "\"->\"" + nombre + "\";" + newline);
			}

			output.write("}" + newline);

			output.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {

		}

		try {
			// The property "so.dot" points at this machine's dot.
			String dotPath=System.getProperty("so.dot", "C:\\Archivos de programa\\Graphviz2.24\\bin\\dot.exe");
			String fileInputPath="c:\\temp.txt";
			String fileOutputPath="c:\\temp.jpg";
			String tParam="-Tjpg";
			String tOParam="-o";

			// Passing an argument array makes each element a separate argument, so the executable
			// path containing spaces is not split the way a single command string would be.
			String[] cmd = new String[5];
			cmd[0] = dotPath;
			cmd[1] = tParam;
			cmd[2] = fileInputPath;
			cmd[3] = tOParam;
			cmd[4] = fileOutputPath;

			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(cmd);

			// Blocks until dot exits, so the JPEG is complete before VerArbol loads it.
			p.waitFor();
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
		finally {

		}

		try {
			VerArbol v = new VerArbol();
			v.cargarImagen("c:\\temp.jpg");
			v.setVisible(true);
		}
		catch (Exception ex3) {
			ex3.printStackTrace();
		}
		finally {

		}
	}

	/**
	 * Checks run in order and stop at the first failure with a message for the caller. The pid
	 * must be unused and at least 1, resources must not be negative, the parent must be 0 or an
	 * existing pid, and the total time must be at least 1.
	 */
	public void agregarProceso(Proceso pProc) throws Exception {
		if (mTablaDeProcesos.containsKey(pProc.getPid())) {
			throw new Exception("El id de proceso " + pProc.getPid() + " no esta disponible.");
		}
		if (pProc.getPid() < 1) {
			throw new Exception("El id de proceso debe ser un entero positivo.");
		}
		if (pProc.getRecursos() < 0) {
			throw new Exception("La cantidad de recursos no puede ser negativa.");
		}
		if (pProc.getPadre() == 0) {
			// puede ser el padre
		}
		else {
			if (!mTablaDeProcesos.containsKey(pProc.getPadre())) {
				throw new Exception("El proceso indicado como padre con id " + pProc.getPadre() + " no existe.");
			}
		}
		if (pProc.getTiempoTotal() < 1) {
			throw new Exception("El tiempo total del proceso debe ser un entero positivo.");
		}

		mTablaDeProcesos.put(pProc.getPid(), pProc);
		mNuevo.agregarProceso(pProc);
		pProc.setEstado(Proceso.Estado.Nuevo);
		pProc.setFrame(this);
		mModelo.agregarProceso(pProc);

		actualizarLabelDeEstado();

		// Started last, so the thread sees the process already registered, queued in Nuevo and
		// linked to this frame when it makes its first transition.
		pProc.start();
	}

	private void menuProcesoAgregar(ActionEvent e) {
		mNewProcFrame.setVisible(true);
	}

	/**
	 * Only a running process can be put to sleep; it moves to Espera and keeps its resources.
	 * parseInt also accepts negative numbers, which then get the "does not exist" message, because
	 * registered pids are at least 1.
	 */
	private void menuProcesoDormir(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese el ID del proceso que desea Dormir");

		Integer pid = 0;

		if (res == null) {
			return;
		}

		try {
			pid = Integer.parseInt(res);
		}
		catch (Exception ex) {

			JOptionPane.showMessageDialog(this, "El ID del proceso debe ser un entero positivo.");
			return;
		}

		if (!mTablaDeProcesos.containsKey(pid)) {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no existe.");
			return;
		}

		Proceso temp = mTablaDeProcesos.get(pid);
		if (temp.getEstado() == Proceso.Estado.Ejecucion) {
			mEjecucion.quitarProceso(pid);
			mEspera.agregarProceso(temp);
			temp.setEstado(Proceso.Estado.Espera);
			actualizarLabelDeEstado();
		}
		else {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no esta en el estado Ejecucion.");
		}
	}

	/**
	 * Moves a waiting process straight into Listo through agregarProceso, without going back
	 * through the resource check.
	 */
	private void menuProcesoDespertar(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese el ID del proceso que desea Despertar");

		if (res == null) {
			return;
		}

		Integer pid = 0;
		try {
			pid = Integer.parseInt(res);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "El ID del proceso debe ser un entero positivo.");
			return;
		}

		if (!mTablaDeProcesos.containsKey(pid)) {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no existe.");
			return;
		}

		Proceso temp = mTablaDeProcesos.get(pid);
		if (temp.getEstado() == Proceso.Estado.Espera) {
			mEspera.quitarProceso(pid);
			mListo.agregarProceso(temp);
			temp.setEstado(Proceso.Estado.Listo);
			actualizarLabelDeEstado();
		}
		else {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no esta en el estado Espera.");
		}
	}

	/**
	 * Reassigns every process whose parent is pPadreActual. Parents are compared as ints, so the
	 * match does not depend on Integer identity.
	 */
	private void cambiarPadre(Integer pPadreActual, Integer pPadreNuevo) {
		int cambios = 0;
		for (Iterator iterator = mTablaDeProcesos.keySet().iterator(); iterator.hasNext();) {
			Integer key = (Integer)iterator.next();
			Proceso temp = mTablaDeProcesos.get(key);
			if (temp.getPadre() == pPadreActual.intValue()) {
				temp.setPadre(pPadreNuevo);
				cambios++;
			}
		}
	}

	private void menuProcesoMatar(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese el ID del proceso que desea Matar");
		if (res == null) {
			return;
		}

		Integer pid = 0;
		try {
			pid = Integer.parseInt(res);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "El ID del proceso debe ser un entero positivo.");
			return;
		}

		if (!mTablaDeProcesos.containsKey(pid)) {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no existe.");
			return;
		}

		Proceso temp = mTablaDeProcesos.get(pid);
		matar(temp);
	}

	/**
	 * Collects the process and all its descendants from a snapshot of the parent links, then kills
	 * them with matar. The snapshot means processes added during the loop are not considered.
	 */
	private void matarR(Proceso pProc) {
		Hashtable<Integer, Integer> padres = new Hashtable<Integer, Integer>();

		for (Iterator iterator = mTablaDeProcesos.keySet().iterator(); iterator.hasNext();) {
			Integer key = (Integer)iterator.next();
			Proceso temp = mTablaDeProcesos.get(key);
			padres.put(key, temp.getPadre());
		}

		LinkedList<Integer> muertos = new LinkedList<Integer>();
		muertos.add(pProc.getPid());

		// Agrega descendientes hasta que no aparezcan nuevos
		boolean hayCambios = true;
		// Repeats until a pass adds nothing, because Hashtable iteration order can visit a
		// grandchild before its parent is collected. Killing 2 with 3→2 and 4→3 may take one pass
		// to add 3, another to add 4, and a final empty pass.
		while (hayCambios) {

			int count = 0;
			for (Iterator iterator = padres.keySet().iterator(); iterator.hasNext();) {
				Integer key = (Integer)iterator.next();
				Integer padre = padres.get(key);

				if (muertos.contains(padre) && !muertos.contains(key)) {
					muertos.add(key);
					count++;
				}
			}

			hayCambios = count > 0;
		}

		// The list is ordered by discovery, so the requested process is killed first and deeper
		// descendants follow.
		for (int i=0;i<muertos.size(); i++) {
			Integer pid = muertos.get(i);
			Proceso temp = mTablaDeProcesos.get(pid);

			matar(temp);
		}
	}

	/**
	 * Looks for the process in the queues in a fixed order and removes it from the first one that
	 * has it. A process already in Terminado is left untouched and no refresh happens. Otherwise
	 * it is marked Terminado and queued there, and the resources it was admitted with stay
	 * deducted until transicionTerminadoANada.
	 */
	private void matar(Proceso pProc) {
		// quitar de la lista en que se encuentre.
		if (mNuevo.contiene(pProc)) {
			mNuevo.quitarProceso(pProc.getPid());
			// Never admitted, so it holds no resources to give back.
			pProc.setRecursos(0);
		}
		else if (mListo.contiene(pProc)) {
			mListo.quitarProceso(pProc.getPid());
		}
		else if (mEjecucion.contiene(pProc)) {
			mEjecucion.quitarProceso(pProc.getPid());
		}
		else if (mEspera.contiene(pProc)) {
			mEspera.quitarProceso(pProc.getPid());
		}
		else if (mTerminado.contiene(pProc)) {
			return;
		}

		pProc.setEstado(Proceso.Estado.Terminado);
		mTerminado.agregarProceso(pProc);

		actualizarLabelDeEstado();
	}

	private void menuProcesoMatarR(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese el ID del proceso que desea Matar");
		if (res == null) {
			return;
		}

		Integer pid = 0;
		try {
			pid = Integer.parseInt(res);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "El ID del proceso debe ser un entero positivo.");
			return;
		}

		if (!mTablaDeProcesos.containsKey(pid)) {
			JOptionPane.showMessageDialog(this, "El proceso con id " + pid + " no existe.");
			return;
		}

		Proceso temp = mTablaDeProcesos.get(pid);
		matarR(temp);
	}

	private void menuVerArbol(ActionEvent e) {
		generarArbol();
	}

	/**
	 * The frame is not resizable, so pack() is what actually resizes it to show or hide the table.
	 */
	private void menuVerTabla(ActionEvent e) {
		mTablaPanel.setVisible(!mTablaPanel.isVisible());
		this.doLayout();
		this.pack();
	}

	/**
	 * A non-numeric entry is dropped without a message. Any integer, including zero or a negative
	 * number, is stored and displayed.
	 */
	private void menuProcesoCambiarQuantum(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese el nuevo Quantum");
		if (res == null) {
			return;
		}


		int quantum = 0;
		try {
			quantum = Integer.parseInt(res);
			mQuantum = quantum;
			actualizarLabelDeEstado();
		}
		catch (Exception ex) {

		}
		finally {

		}
	}

	/**
	 * Replaces the count of free units outright; it is not adjusted for what running processes
	 * hold, and those units are added on top when they are returned. A non-numeric entry is
	 * ignored silently.
	 */
	private void menuProcesoCambiarRecursos(ActionEvent e) {
		String res = JOptionPane.showInputDialog(this, "Ingrese la nueva cantidad de Recursos");
		if (res == null) {
			return;
		}


		int recursos = 0;
		try {
			recursos = Integer.parseInt(res);
			mRecursos = recursos;
			actualizarLabelDeEstado();
		}
		catch (Exception ex) {

		}
		finally {

		}
	}
}
