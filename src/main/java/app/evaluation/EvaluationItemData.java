/*
 * Plain holder for one evaluation item filled by EvaluationConfig.loadSettings, with parallel
 * per-option lists in which one index refers to the same option; useable comes from the response
 * key "userable".
 */
package app.evaluation;

import java.util.ArrayList;

/**
 * 每一项评价的内容包括的属性
 */
public class EvaluationItemData {

    public ArrayList<String> optionJsons;
    public ArrayList<String> optionContents = null;
    public ArrayList<String> optionIds = null;
    public String itemId = null;

    public ArrayList<String> optionIdList = null;
    public int useable;
    public String title;
    public String content;
    public int rank;
    public String result;
    public int optionType;
    public ArrayList<Integer> defaultFlags = null;
    public ArrayList<Integer> useableFlags = null;
}
