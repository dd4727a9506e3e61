/*
 * Wraps the legacy android.hardware.Camera API for a portrait capture screen. openCamera opens the
 * camera at cameraId, sets focus, flash and a matched picture/preview size, and starts preview on
 * a SurfaceTexture. That one open camera is shared by photo capture, zoom, focus changes and video
 * recording. startRecording unlocks it for a MediaRecorder and releaseRecorder locks it back.
 * pictureSize, chosen in configureParameters, is reused as the video size, so recording needs a
 * camera opened through openCamera first.
 */
package camera;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.widget.Toast;

import com.lorrolor.xnchatui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

public final class CameraController
{
    public final Application application;
    public TextureView     textureView;
    public Camera          camera;

    /**
     * Holds a CameraInfo facing constant and is passed straight to Camera.open as the camera
     * index; switchCamera toggles it between the back and front values.
     */
    public int             cameraId        = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Read by configureParameters when the camera opens; setFocusMode changes it, and
     * releaseCamera and stopRecording reset it to 0.
     */
    public int             focusMode        = 0; // 0-默认模式，1-视频模式

    /**
     * Created lazily by startRecording and reused across recordings until releaseRecorder sets it
     * to null.
     */
    public MediaRecorder   recorder;
    public CamcorderProfile profile;
    /**
     * Set by configureParameters to the size used for both picture and preview, and reused by
     * startRecording as the video size.
     */
    public Camera.Size     pictureSize;

    /**
     * 0 自动闪光
     * 1 手电筒
     * 2 关闭
     */
    public int             flashMode       = 2;

    public CameraController(Application application)
    {
        this.application = application;
    }

    public void setTextureView(TextureView textureView)
    {
        this.textureView = textureView;
    }

    public void openCamera(SurfaceTexture surface, int width, int height)
    {
    	// A second call while a camera is open does nothing, so callers must call releaseCamera
    	// before reopening with new dimensions.
    	if(this.camera != null)
    		return;
        try
        {
            // If the open itself fails, the outer catch only prints the error and camera stays
            // null, so later calls see no open camera.
            camera = Camera.open(cameraId);

            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);

            try
            {
                // Rotates the preview for portrait display; the texture, the parameters and
                // startPreview then follow in this order on the opened camera.
                camera.setDisplayOrientation(90);
                camera.setPreviewTexture(surface);
                configureParameters(cameraId, width, height);
                camera.startPreview();
            }
            catch (Exception e)
            {
                Logger.error(e.toString());
                // Any failure after the open releases the camera and clears the field so the next
                // openCamera call can retry.
                if (camera != null)
                {
                    camera.release();
                    camera = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isFrontCamera()
    {
    	return cameraId == 1;
    }
    
    public void releaseCamera()
    {
        // Returns to picture focus so the next configureParameters does not keep video focus.
        focusMode = 0;
        if (this.camera != null)
        {
            try
            {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            catch (Exception e)
            {
                // If stopPreview throws, release is still tried so the camera is not left held by
                // this process.
                if (camera != null)
                {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    /**
     * Trace: with cameraId at the back value, the loop scans until it meets a back-facing camera,
     * then releases, sets cameraId to the front value and reopens. With the front value it skips
     * other cameras until a front-facing one is found, then switches to back. If no camera matches
     * the current facing, nothing changes.
     */
    public void switchCamera(SurfaceTexture surface, int width, int height)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        // 找到与当前 cameraId 朝向相同的摄像头后，切换到另一个 cameraId
        for (int i = 0; i < count; i++)
        {
            Camera.getCameraInfo(i, info);
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    releaseCamera();
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    openCamera(surface, width, height);
                    break;
                }
                else
                {
                    continue;
                }

            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                releaseCamera();
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                openCamera(surface, width, height);
                break;
            }
        }
    }

    public void takePicture(Camera.PictureCallback callback)
    {
        try
        {
            // No shutter or raw callback is passed, so only the JPEG data reaches callback;
            // nothing happens without an open camera.
            if(this.camera != null)
                camera.takePicture(null, null, callback);
        }
        catch (Exception e)
        {
            // A failed capture is reported with a short toast from the application context instead
            // of being thrown.
            Toast.makeText(application, application.getResources().getString(R.string.nt_camera_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按步长 3 调整缩放比
     * @param isTouchMore true 时放大，否则缩小
     */
    public void adjustZoom(boolean isTouchMore)
    {
        try
        {
            if (camera == null)
            {
                return;
            }
            // A failure here, such as a released camera, is logged by the catch below and the zoom
            // stays as it was.
            Camera.Parameters parameters = camera.getParameters();
            if(parameters == null)
                return;

            if (parameters.isZoomSupported())
            {
                int maxZoom = parameters.getMaxZoom();
                int curZoom = parameters.getZoom();


                // Zoom moves in steps of 3 in either direction, kept within 0 and the maximum.
                if (isTouchMore)
                {
                    // Example: with maxZoom 30 and curZoom 29, zooming in gives min(32, 30) = 30;
                    // zooming out from 2 gives max(-1, 0) = 0.
                    if (curZoom < maxZoom)
                        curZoom = Math.min(curZoom + 3, maxZoom);
                }
                else if (curZoom > 0)
                    curZoom = Math.max(curZoom - 3, 0);

                // The parameters are written back even when the zoom did not move.
                parameters.setZoom(curZoom);
                camera.setParameters(parameters);
            }
        }
        catch (Exception e)
        {
            Logger.error("Camera handleZoom报错！" + e.toString());
        }
    }

    /**
     * Drops sizes whose height is below half the view width, working on a copy so the input list
     * is untouched. Example: width 1080 gives a limit of 540, so 640x480 is removed and 1280x720
     * kept. The input itself is returned when it is null or empty, or when every size would be
     * removed.
     */
    public final List<Camera.Size> filterSizes(List<Camera.Size> sizes,int width, int height) {
        if (isListEmpty(sizes)) {
            return sizes;
        }
        List<Camera.Size> retain = new ArrayList<>(sizes.size());
        retain.addAll(sizes);
        Iterator<Camera.Size> iterator = retain.iterator();
        int max = width / 2;
        while (iterator.hasNext()) {
            Camera.Size next = iterator.next();
            if (next.height < max) {
                iterator.remove();
            }
        }
        if (isListEmpty(retain)) {
            return sizes;
        }
        return retain;
    }

    public final <E> boolean isListEmpty(List<E> list) {
        return null == list || list.isEmpty();
    }

    /**
     * Picks the size whose width/height ratio is closest to the view's height/width, so a
     * landscape camera size is compared with a portrait view. Ties go to the width nearest the
     * view height. Sizes wider than 1500 are skipped, so an empty list or all-wide list gives
     * null. Example: a 1080x1920 view gives 1.777, and 1280x720 matches exactly with a width gap
     * of 640.
     */
    public final Camera.Size chooseBestSize(List<Camera.Size> sizes,int width, int height)
    {
        Camera.Size bestSize = null;
        float ratio = (float)height/width;
        float curRatio;
        float minRatioDiff = Float.MAX_VALUE;
        int minWidthDiff = Integer.MAX_VALUE;
        int widthDiff;
        for (Camera.Size size : sizes)
        {
        	if(size.width > 1500){
        		continue;
        	}
            curRatio = (float)size.width/size.height;
            if (Math.abs(curRatio - ratio) < minRatioDiff)
            {
                minRatioDiff = Math.abs(curRatio - ratio);
                widthDiff = Math.abs(height - size.width);
                minWidthDiff = widthDiff;
                bestSize = size;
            }
            else if (Math.abs(curRatio - ratio) == minRatioDiff)
            {
                widthDiff = Math.abs(height - size.width);
                // On an exact ratio tie only a strictly smaller width gap replaces the choice, so
                // the earlier size keeps equal gaps.
                if (widthDiff >= minWidthDiff)
                    continue;
                minWidthDiff = widthDiff;
                bestSize = size;
            }
        }
        return bestSize;
    }

    /**
     * 设置一些照相机的参数
     */
    public final void configureParameters(int cameraId,int width, int height)
    {
        Camera.Parameters params = camera.getParameters();

        // Focus modes are set only for the back camera; the front camera keeps its default focus.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
            List<String> supportedFocusModes = params.getSupportedFocusModes();

            if (supportedFocusModes != null)
            {
                if(focusMode == 0){
                    //设置自动聚焦模式
                    if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }else{
                    if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
            }
        }

        //设置竖屏-旋转90度
        params.setRotation(90);

        // Values outside 0 to 2 leave the flash setting unchanged.
        switch (flashMode)
        {
            case 0:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case 1:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            case 2:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }

        // Both lists are filtered against the view width before they are paired.
        List<Camera.Size> pictureSizes = filterSizes(params.getSupportedPictureSizes(),width,height);
        List<Camera.Size> previewSizes = filterSizes(params.getSupportedPreviewSizes(),width,height);

        List<Camera.Size> usablePreviewSizeList = new ArrayList<>();
        List<Camera.Size> best16_9PreviewSizeList = new ArrayList<>();

        float viewRatio = (float) height / width;            //水平像素除以垂直像素

        // Only sizes offered both as picture and as preview sizes are kept, so capture and preview
        // share one shape; inside this loop pictureSize is a local that hides the field.
        for(int i =0;i<pictureSizes.size();i++){
            Camera.Size pictureSize = pictureSizes.get(i);
            for(int j=0;j<previewSizes.size();j++){
                Camera.Size previewSize = previewSizes.get(j);
                if(pictureSize.width == previewSize.width &&
                        pictureSize.height == previewSize.height){

                    if((float) previewSize.width/previewSize.height == viewRatio){
                        best16_9PreviewSizeList.add(pictureSize);
                    }
                    usablePreviewSizeList.add(pictureSize);
                }
            }
        }

        // If no picture size matches a preview size, the camera keeps its default sizes and the
        // pictureSize field keeps any earlier value.
        if (!isListEmpty(usablePreviewSizeList))
        {
            pictureSize = chooseBestSize(usablePreviewSizeList,width,height);
            // chooseBestSize gives null when every usable size is wider than 1500, so the first
            // usable size is taken instead.
            if(pictureSize == null){
                pictureSize = usablePreviewSizeList.get(0);
            }

            params.setPictureSize(pictureSize.width,pictureSize.height);
            params.setPreviewSize(pictureSize.width,pictureSize.height);
        }
        // All settings reach the camera in this one setParameters call.
        camera.setParameters(params);
    }

    // 停止录像
    public void stopRecording()
    {
        // Resets focus to picture mode, then stops and releases the recorder in that order.
        focusMode = 0;
        stopRecorder();
        releaseRecorder();
    }

    // 停止视屏录制
    public final void stopRecorder()
    {
        if (this.recorder != null)
        {
            try
            {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; it
                // is printed and stopRecording still goes on to release.
                this.recorder.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // 释放recorder
    public final void releaseRecorder()
    {
        if (this.recorder != null)
        {
            try
            {
                this.recorder.reset();
                this.recorder.release();
                this.recorder = null;
                // Re-locks the camera that startRecording unlocked, giving it back to this process
                // for preview and capture.
                this.camera.lock();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void setFocusMode(int type){
        // Stored before the null check so a later openCamera applies it through
        // configureParameters.
        focusMode = type;
        if(this.camera == null)
            return;

        // Only the back camera gets a focus change; for the front camera no parameters are
        // written.
        if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
            Camera.Parameters params = this.camera.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes != null)
            {
                if(type == 0){
                    if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        // Picture mode also writes portrait orientation and 90 degree rotation
                        // keys into the parameters.
                        params.set("orientation", "portrait");
                        params.set("rotation", 90);
                    }
                }else{
                    if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
            }
            this.camera.setParameters(params);
        }

    }

    /**
     * Returns false without an open camera, profile and pictureSize. Depends on pictureSize having
     * been set by configureParameters.
     */
    public boolean startRecording(String outputPath)
    {

        if (this.camera == null || this.profile == null || this.pictureSize == null)
            return false;

        // The camera must be unlocked before setCamera so MediaRecorder can drive it;
        // releaseRecorder locks it again.
        this.camera.unlock();
        if (this.recorder == null){
            this.recorder = new MediaRecorder();
        }

        // Reset clears settings left from an earlier recording, since the recorder instance is
        // reused.
        this.recorder.reset();

        // The 90-degree hint is set after the reset. Front camera recordings override it with 270.
        this.recorder.setOrientationHint(90);
        if(isFrontCamera())
            this.recorder.setOrientationHint(270);

        // MediaRecorder needs the camera and sources before setOutputFormat, and the size, bit
        // rate and encoders after it.
        this.recorder.setCamera(this.camera);

        // 视频源
        this.recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        this.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 视频输出格式
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Uses the picture/preview size from configureParameters, so the video matches the preview
        // frame.
        this.recorder.setVideoSize(pictureSize.width, pictureSize.height);
        // 1572864 bits per second is 1.5 x 1024 x 1024.
        this.recorder.setVideoEncodingBitRate(1572864);

        this.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
         this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        this.recorder.setAudioSamplingRate(44100);
        this.recorder.setAudioEncodingBitRate(64000);

        this.recorder.setAudioChannels(1);

        // 视频的保存路径
        this.recorder.setOutputFile(outputPath);

        try
        {
            // prepare must succeed before start; a failure in either returns false and leaves the
            // recorder for the next reset.
            this.recorder.prepare();
            this.recorder.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            return false;
        }catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void restartPreview()
    {
    	if(camera == null)
            return;
        try
        {
            Camera.Parameters param = camera.getParameters();
            // Zoom is written back only when it is nonzero, so an unzoomed restart skips
            // setParameters.
            if (param.getZoom() > 0)
            {
                param.setZoom(0);
                camera.setParameters(param);
            }
            camera.startPreview();
            
        }
        catch (Exception e)
        {
        	Logger.error(e.toString());
	        // A failed restart releases the camera and clears the field, so openCamera is needed
	        // again afterwards.
	        if (camera != null)
	        {
	            camera.release();
	            camera = null;
	        }
        }
    }
}
