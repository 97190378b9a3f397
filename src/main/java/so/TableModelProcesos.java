/*
 * The model behind the frame's process table: a row for each process registered through
 * agregarProceso, in the order they were added.
 */
package so;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

public class TableModelProcesos extends AbstractTableModel {

	private static final String[] COLUMNAS = { "PID", "Nombre", "Padre", "Estado", "Recursos",
			"Tiempo Total", "Tiempo Restante" };

	private LinkedList<Proceso> mProcesos = new LinkedList<Proceso>();

	/**
	 * Neither this nor quitarProceso redraws: the frame calls update right after both.
	 */
	public void agregarProceso(Proceso pProc) {
		mProcesos.add(pProc);
	}

	/**
	 * A pid without a row changes nothing.
	 */
	public void quitarProceso(int pPid) {
		for (Iterator<Proceso> iterator = mProcesos.iterator(); iterator.hasNext();) {
			if (iterator.next().getPid() == pPid) {
				iterator.remove();
			}
		}
	}

	/**
	 * Redraws every row, since the processes change their state and time left by themselves.
	 */
	public void update() {
		fireTableDataChanged();
	}

	public int getRowCount() {
		return mProcesos.size();
	}

	public int getColumnCount() {
		return COLUMNAS.length;
	}

	public String getColumnName(int pColumna) {
		return COLUMNAS[pColumna];
	}

	public Object getValueAt(int pFila, int pColumna) {
		Proceso temp = mProcesos.get(pFila);
		switch (pColumna) {
		case 0:  return temp.getPid();
		case 1:  return temp.getNombre();
		case 2:  return temp.getPadre();
		case 3:  return temp.getEstado();
		case 4:  return temp.getRecursos();
		case 5:  return temp.getTiempoTotal();
		default: return temp.getTiempoRestante();
		}
	}
}
