package app.attr;

/**
 * Plain holder of an attribute name and its index.
 */
public class StyleAttr {

    public String name;// 属性名

    public int index;// 角标

}
