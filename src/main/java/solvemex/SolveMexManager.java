/*
 * Holds one lazily created SolveMexManager whose listener decides how a chosen quick reply is
 * sent; by default it forwards the type and content to ChatManager, and setListener replaces that
 * route.
 */
package solvemex;

import chat.ui.ChatManager;

public class SolveMexManager {

    public static SolveMexManager instance;

    public interface SolveMexListener{
        void sendSolveMex(int type, String content);
    }

    /**
     * Sends through the chat manager (11 text, 12 image, 17 file) until a host sets its own.
     */
    public SolveMexListener listener = new SolveMexListener() {
        @Override
        public void sendSolveMex(int type, String content) {
            ChatManager.getInstance().sendMessageByType(type, content);
        }
    };

    public static SolveMexManager getInstance(){
        if(instance == null){
            instance = new SolveMexManager();
        }
        return instance;
    }

    public void setListener(SolveMexListener listener){
        this.listener = listener;
    }

}
