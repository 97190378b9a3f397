/*
 * A simulated process. Its thread moves it through the frame's states, one step a tick:
 * Nuevo -> Listo when the resources cover it, Listo -> Ejecucion at the head of Listo, a quantum
 * of ticks in Ejecucion, then back to Listo or on to Terminado, and out of the frame after one
 * tick in Terminado.
 */
package so;

import javax.swing.SwingUtilities;

public class Proceso extends Thread {

	public enum Estado { Nuevo, Listo, Ejecucion, Espera, Terminado }

	/**
	 * One tick of the simulated clock, in milliseconds: a unit of time in Ejecucion.
	 */
	public static final int TICK = 1000;

	private int mPid = 0;
	private String mNombre = "";
	private int mRecursos = 0;
	private int mTiempoTotal = 0;
	private int mTiempoRestante = 0;
	private int mPadre = 0;
	private Estado mEstado = Estado.Nuevo;
	private MainFrame mFrame = null;

	// Ticks spent in Ejecucion since this process last entered it.
	private int mTicks = 0;
	private boolean mVivo = true;

	public void run() {
		while (mVivo) {
			try {
				sleep(TICK);
				// Each step runs on the Swing thread, where the menus move processes too, so a step
				// never interleaves with Dormir, Despertar or Matar.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						paso();
					}
				});
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
	}

	private void paso() {
		switch (mEstado) {
		case Nuevo:
			mFrame.transicionNuevoAListo(this);
			break;
		case Listo:
			if (mFrame.enTopeDeListo(this)) {
				mTicks = 0;
				mFrame.transicionListoAEjecucion(this);
			}
			break;
		case Ejecucion:
			if (mTicks < mFrame.getQuantum() && mTiempoRestante > 0) {
				mTicks++;
				mTiempoRestante--;
				mFrame.actualizarModelo();
			}
			if (mTiempoRestante <= 0) {
				mFrame.transicionEjecucionATerminado(this);
			}
			else if (mTicks >= mFrame.getQuantum()) {
				mFrame.transicionEjecucionAListo(this);
			}
			break;
		case Terminado:
			mFrame.transicionTerminadoANada(this);
			mVivo = false;
			break;
		default:
			// Espera: only Despertar moves it back to Listo.
		}
	}

	/**
	 * In the form of the tree's root "INIT[0]": "editor[3]".
	 */
	public String getNombreAndPid() {
		return mNombre + "[" + mPid + "]";
	}

	public int getPid() {
		return mPid;
	}

	public void setPid(int pPid) {
		mPid = pPid;
	}

	public String getNombre() {
		return mNombre;
	}

	public void setNombre(String pNombre) {
		mNombre = pNombre;
	}

	public int getRecursos() {
		return mRecursos;
	}

	public void setRecursos(int pRecursos) {
		mRecursos = pRecursos;
	}

	public int getTiempoTotal() {
		return mTiempoTotal;
	}

	/**
	 * Also sets the time left, which counts down in Ejecucion.
	 */
	public void setTiempoTotal(int pTiempoTotal) {
		mTiempoTotal = pTiempoTotal;
		mTiempoRestante = pTiempoTotal;
	}

	public int getTiempoRestante() {
		return mTiempoRestante;
	}

	public int getPadre() {
		return mPadre;
	}

	public void setPadre(int pPadre) {
		mPadre = pPadre;
	}

	public Estado getEstado() {
		return mEstado;
	}

	public void setEstado(Estado pEstado) {
		mEstado = pEstado;
	}

	public void setFrame(MainFrame pFrame) {
		mFrame = pFrame;
	}
}
