/*
 * The window Proceso > Agregar opens: a form for a new process, handed to
 * MainFrame.agregarProceso, which checks it and starts it.
 */
package so;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Accepting hides the form without disposing it, and nothing here clears the fields, so the form
 * keeps its last values if it is shown again.
 */
public class NuevoProceso extends JFrame {

	/**
	 * Must be set through setFrame before Aceptar is pressed, since the handler passes every
	 * parsed process to it.
	 */
	private MainFrame mFrame = null;

	private JTextField txtPid = new JTextField();
	private JTextField txtNombre = new JTextField();
	private JTextField txtRecursos = new JTextField();
	/**
	 * Starts at 0, the pid of the tree's root INIT[0], so a process hangs from the root unless
	 * another parent is typed.
	 */
	private JTextField txtPadre = new JTextField("0");
	private JTextField txtTiempoTotal = new JTextField();
	private JButton btnAceptar = new JButton();

	public NuevoProceso() {
		jbInit();
	}

	private void jbInit() {
		this.setTitle("Nuevo Proceso");
		// Six rows of two cells: the add calls below fill them row by row, five label and field
		// pairs and then the button row. A new field needs another row here.
		this.getContentPane().setLayout(new GridLayout(6, 2, 4, 4));

		btnAceptar.setText("Aceptar");
		btnAceptar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAceptar_actionPerformed(e);
			}
		});

		this.getContentPane().add(new JLabel("PID"));
		this.getContentPane().add(txtPid);
		this.getContentPane().add(new JLabel("Nombre"));
		this.getContentPane().add(txtNombre);
		this.getContentPane().add(new JLabel("Recursos"));
		this.getContentPane().add(txtRecursos);
		this.getContentPane().add(new JLabel("Padre"));
		this.getContentPane().add(txtPadre);
		this.getContentPane().add(new JLabel("Tiempo Total"));
		this.getContentPane().add(txtTiempoTotal);
		// Empty cell that keeps the button in the right-hand column.
		this.getContentPane().add(new JLabel());
		this.getContentPane().add(btnAceptar);

		this.setSize(300, 220);
	}

	public void setFrame(MainFrame pFrame) {
		mFrame = pFrame;
	}

	/**
	 * Nothing is registered when a number field holds no integer or when agregarProceso refuses
	 * the process; either way the reason is shown. On success the window closes.
	 */
	private void btnAceptar_actionPerformed(ActionEvent e) {
		// The fields are parsed in this order, and the first one that is not an integer stops the
		// others. The half-filled process is then dropped.
		Proceso temp = new Proceso();
		try {
			temp.setPid(Integer.parseInt(txtPid.getText().trim()));
			temp.setRecursos(Integer.parseInt(txtRecursos.getText().trim()));
			temp.setPadre(Integer.parseInt(txtPadre.getText().trim()));
			temp.setTiempoTotal(Integer.parseInt(txtTiempoTotal.getText().trim()));
		}
		catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "PID, Recursos, Padre y Tiempo Total deben ser enteros.");
			return;
		}
		temp.setNombre(txtNombre.getText().trim());

		try {
			// The window stays open on a refusal, so the user can correct the field the message
			// names and accept again.
			mFrame.agregarProceso(temp);
			this.setVisible(false);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
}
