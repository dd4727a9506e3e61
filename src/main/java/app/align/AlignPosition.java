package app.align;

/**
 * Edge, content-edge and centre anchors that an AlignRule names through getSide.
 */
public enum AlignPosition {

    LEFT,                       // 左边缘
    TOP,                        // 上边缘
    RIGHT,                      // 右边缘
    BOTTOM,                     // 下边缘

    CONTENT_LEFT,               // 左内容边缘
    CONTENT_TOP,                // 上内容边缘
    CONTENT_RIGHT,              // 右内容边缘
    CONTENT_BOTTOM,             // 下内容边缘

    CENTER_X,                   // x轴中心点
    CENTER_Y,                   // y轴中心点

    LEFT_EDGE_CENTER_X,         // 控件左边边缘x轴中心点
    TOP_EDGE_CENTER_Y,          // 控件上边边缘y轴中心点
    RIGHT_EDGE_CENTER_X,        // 控件右边边缘x轴中心点
    BOTTOM_EDGE_CENTER_Y        // 控件下边边缘y轴中心点
}
