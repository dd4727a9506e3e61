/*
 * Plain data for one function-panel entry. Two items count as equal when their titles match, and
 * two null titles count as equal too.
 */
package chat.plus;

/**
 * 功能区
 */
public class FunctionItem {
  
    public boolean visible = true;//是否显示
    public Class<?> targetClass = null;
    public String title = null;
    public int iconRes = 0;
    public int type = 0;
    public boolean checked = false;

    @Override
    public boolean equals(Object o) {
        if (o instanceof FunctionItem){
            return title == null ? ((FunctionItem) o).title == null : title.equals(((FunctionItem) o).title);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash is a constant, so hashing stays consistent with equality that compares titles
        // only.
        return 1;
    }
}
