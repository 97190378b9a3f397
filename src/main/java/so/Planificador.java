/*
 * The scheduler object MainFrame builds (mSo). The scheduling itself lives in the frame's
 * transitions and in each Proceso's thread; nothing calls a member of this class.
 */
package so;

public class Planificador {
}
