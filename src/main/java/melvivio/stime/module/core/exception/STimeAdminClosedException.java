/*
 * Checked exception with no message or cause; callers must catch or declare it.
 */
package melvivio.stime.module.core.exception;

public class STimeAdminClosedException extends Exception {
    private static final long serialVersionUID = 2036168936878691419L;
    public STimeAdminClosedException(){
        super();
    }
}
