/*
 * Shows one theme preview. Its label and background come from the theme index, and a check image
 * shows whether it is the chosen one. Every constructor inflates the layout into this view and
 * then looks up its children. Each instance listens on the THEME_SELECTION EventHub: a click
 * broadcasts this instance's index, and each listening instance then either marks itself and
 * applies its skin or clears its mark.
 */
package cn.lorrolor.nsettings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import constant.ChatConstants;
import ui.phone.EventHub;
import ui.phone.SkinHelper;

import com.lorrolor.xnchatui.R;

/**
 * Class for the theme model view.
 */
public class ThemeModelView extends LinearLayout implements View.OnClickListener, EventHub.NextListener {

    /**
     * The theme index this preview stands for, set by setThemeValue, where 0 is the default theme.
     */
    public int themeValue;
    public ImageView previewImage;
    public TextView previewText;
    public RelativeLayout previewLayout;

    public Context context;
    /**
     * Each instance has its own SkinHelper, used only when this preview is the selected one.
     */
    public SkinHelper skinSelector;

    public ThemeModelView(Context context) {
        super(context);
        initView(context);
    }

    public ThemeModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThemeModelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Initializes the views.
     */
    public final void initViews() {
        previewLayout = (RelativeLayout) findViewById(R.id.rl_preview);
        previewText = (TextView) findViewById(R.id.preview);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        previewLayout.setOnClickListener(this);
        skinSelector = new SkinHelper();
        EventHub.getInstance(ChatConstants.THEME_SELECTION).addListener(context, this);
    }

    /**
     * Inflates the layout and initializes the views.
     *
     * @param context the context to inflate with.
     */
    public final void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this view. initViews runs
        // after this because its findViewById calls need those children.
        LayoutInflater.from(context).inflate(R.layout.nt_view_theme_model, this);
        initViews();
    }

    /**
     * Updates the selection mark and applies the theme when selected.
     *
     * @param isSelected the theme to select, or -1 to clear the selection.
     */
    public final void updateSelection(int isSelected) {
        // The parameter holds a theme index, not a flag. -1 shows the empty mark, and any other
        // value shows the check and applies that skin.
        previewImage.setImageResource(isSelected == -1
                ? R.drawable.nt_camera_select_none : R.drawable.nt_camera_select);
        if (isSelected != -1) {
            skinSelector.applySkin(isSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // The index goes out as args[0], which onNext reads here and in the settings activity.
        EventHub.getInstance(ChatConstants.THEME_SELECTION).dispatch(ChatConstants.THEME_SELECTION, themeValue);
    }

    @Override
    public void onNext(int what, Object... args) throws Exception {
        // Every preview gets the same broadcast. The preview whose index matches shows the check,
        // and the others clear theirs.
        int themeData = (int) args[0];
        if (themeData == themeValue) {
            updateSelection(themeValue);
        } else {
            updateSelection(-1);
        }
    }

    /**
     * Setter for the selected theme.
     *
     * @param value the theme to select.
     */
    public void setSelectTheme(int value) {
        updateSelection(value);
    }

    /**
     * Updates the theme value and its preview.
     *
     * @param value the theme, 0 for the default one.
     */
    public void setThemeValue(int value) {
        this.themeValue = value;

        int resId = R.string.nt_default;
        // Other indices look up resources by name, so theme 2 needs nt_skin_string_2 and
        // nt_skin_preview_2 in the app package.
        if (value != 0) {
            resId = getResources().getIdentifier("nt_skin_string_" + value, "string", this.getContext().getPackageName());
        }

        int res = R.drawable.nt_preview_classsical;
        if (value != 0) {
            res = getResources().getIdentifier("nt_skin_preview_" + value, "drawable", this.getContext().getPackageName());
        }
        previewText.setText(this.getResources().getString(resId));
        previewText.setBackground(this.getResources().getDrawable(res));

        String colorString = "#ffffff";
        // The default preview gets dark grey text, and every skin gets white text.
        if (value == 0) {
            colorString = "#606060";
        }
        previewText.setTextColor(Color.parseColor(colorString));
    }

}
