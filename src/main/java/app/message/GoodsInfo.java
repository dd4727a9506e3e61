package app.message;

/**
 * The goods a chat was opened for (the GOODS_ID and templateId extras): ChatWindowPresenter
 * takes both when the goods configuration arrives and restarts the session for them.
 */
public class GoodsInfo {

    private final String goodsId;
    private final String templateId;

    public GoodsInfo(String goodsId, String templateId) {
        this.goodsId = goodsId;
        this.templateId = templateId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTemplateId() {
        return templateId;
    }
}
