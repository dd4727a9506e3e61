package solvemex;

public class SolveMexManager {

    public static SolveMexManager instance;

    public interface SolveMexListener{
        void sendSolveMex(int type, String content);
    }

    public SolveMexListener listener;

    /**
     * Creates the shared instance on the first call, and every later caller gets that same
     * instance.
     */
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
