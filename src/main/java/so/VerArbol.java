/*
 * The window Ver > Arbol opens on the parent tree that Graphviz dot rendered to an image file.
 */
package so;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class VerArbol extends JFrame {

	private JLabel lblImagen = new JLabel();

	public VerArbol() {
		jbInit();
	}

	private void jbInit() {
		this.setTitle("Arbol");
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.getContentPane().add(lblImagen);
	}

	/**
	 * Reads the file afresh on every call, so a tree drawn again to the same path is not shown
	 * from a cached copy. Throws when the file is missing or no image.
	 */
	public void cargarImagen(String pPath) throws Exception {
		lblImagen.setIcon(new ImageIcon(ImageIO.read(new File(pPath))));
		this.pack();
	}
}
