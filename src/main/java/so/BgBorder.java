/*
 * A border that paints an image as its panel's background. A panel paints its border after its
 * own background and before its children, so the labels stay on top of the image.
 */
package so;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.border.AbstractBorder;

public class BgBorder extends AbstractBorder {

	private BufferedImage mImagen = null;

	public void setImagen(BufferedImage pImagen) {
		mImagen = pImagen;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (mImagen != null) {
			g.drawImage(mImagen, x, y, null);
		}
	}
}
