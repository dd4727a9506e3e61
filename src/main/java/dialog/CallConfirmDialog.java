package dialog;

public class CallConfirmDialog {
}
