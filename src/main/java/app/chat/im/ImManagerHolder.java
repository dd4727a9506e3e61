/*
 * Lazily creates one shared ImServiceImpl behind the ImService interface, using double-checked
 * locking on the class.
 */
package app.chat.im;

import imservice.ImService;
import imservice.ImServiceImpl;

public class ImManagerHolder {

    public static volatile ImService instance;

    public static ImService getInstance() {
        if (instance == null) {
            synchronized (ImManagerHolder.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // creating another instance.
                if (instance == null) {
                    instance = new ImServiceImpl();
                }
            }
        }
        return instance;
    }
}
