/*
 * One of the scheduler's state queues: a FIFO list of processes whose pids the frame shows on
 * the state's label. Process threads write it while the Swing thread reads it, so every method
 * takes the queue's lock.
 */
package so;

import java.util.Iterator;
import java.util.LinkedList;

public class Estado {

	private String mNombre = "";

	private LinkedList<Proceso> mProcesos = new LinkedList<Proceso>();

	public synchronized void setNombre(String pNombre) {
		mNombre = pNombre;
	}

	/**
	 * Queues the process at the tail.
	 */
	public synchronized void agregarProceso(Proceso pProc) {
		mProcesos.addLast(pProc);
	}

	/**
	 * Removes the first queued process with that pid; a pid not queued here changes nothing.
	 */
	public synchronized void quitarProceso(int pPid) {
		for (Iterator<Proceso> iterator = mProcesos.iterator(); iterator.hasNext();) {
			if (iterator.next().getPid() == pPid) {
				iterator.remove();
				return;
			}
		}
	}

	public synchronized boolean contiene(Proceso pProc) {
		return mProcesos.contains(pProc);
	}

	/**
	 * True when the process is the first in the queue.
	 */
	public synchronized boolean enTopeDeLaCola(Proceso pProc) {
		return !mProcesos.isEmpty() && mProcesos.getFirst() == pProc;
	}

	public synchronized int getCantidadDeProcesos() {
		return mProcesos.size();
	}

	/**
	 * The pids in queue order, e.g. "4, 2, 7"; empty for an empty queue.
	 */
	public synchronized String getListaDePidsAsString() {
		String lista = "";
		for (Proceso temp : mProcesos) {
			lista += (lista.length() == 0 ? "" : ", ") + temp.getPid();
		}
		return lista;
	}
}
