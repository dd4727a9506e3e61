/*
 * Lazily creates one shared locator whose getters each return another component's own singleton
 * from that component's getInstance() on every call. The locator keeps no state besides its own
 * instance.
 */
package app.chatsettings;

import app.chat.solvemex.SolveMexRepository;
import app.evaluation.EvaluationConfig;
import app.summary2.SummaryRepository;

public class ServiceLocator {
    public static ServiceLocator instance;

    /**
     * The second null check inside the class lock stops threads that passed the first check
     * together from each building a locator.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    public EvaluationConfig getSessionManager() {
        return EvaluationConfig.getInstance();
    }

    public SolveMexRepository getStorageManager() {
        return SolveMexRepository.getInstance();
    }

    public SummaryRepository getReceiptManager() {
        return SummaryRepository.getInstance();
    }

    public ChatSettingsManager getMessageRegistry() {
        return ChatSettingsManager.getInstance();
    }
}
