/*
 * Drives the animated placeholder shown while a received message is previewed. startAnimation puts
 * the frame animation on the image and starts it. stopAnimation stops it and fades the whole
 * preview view out over 600 ms, after which the view is set to GONE. The view is left at alpha 0,
 * so showing it again takes both a visibility and an alpha reset.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import app.chat.adapter.ChatMessageHelper;

import com.lorrolor.xnchatui.R;

public class LeftPreviewHolder extends BaseHolder {

    public ImageView previewImage;
    public AnimationDrawable previewAnimation;
    public View itemView;

    public LeftPreviewHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        previewImage = (ImageView) itemView.findViewById(R.id.iv_chatting_preview);
    }

    public View getView(){
        return itemView;
    }

    public void startAnimation(){
        try{
            // Any failure, such as the drawable not being an AnimationDrawable, is swallowed and
            // leaves previewAnimation as it was.
            previewImage.setImageResource(R.drawable.nt_anim_msg_preview);
            previewAnimation = (AnimationDrawable) previewImage.getDrawable();
            previewAnimation.start();
        }catch (Exception e){

        }
    }

    public void stopAnimation(){
        // Stops and fades only when an animation was started and is still running; otherwise the
        // view is left untouched.
        if (previewAnimation == null || !previewAnimation.isRunning()) {
            return;
        }
        if (previewAnimation != null) {
            previewAnimation.stop();
        }
        fadeOutView();
    }

    public final void fadeOutView(){
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",1f,0f);
        // Animates itemView, the root passed to the constructor, not just previewImage.
        ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(itemView,alpha);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                itemView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOut.setDuration(600).start();
    }
}
