/*
 * Static helpers that call the model endpoints through SignedApiRequest and render template
 * thumbnails. Each request registers a lambda that forwards the error and response text to a
 * public handler. The delete and add handlers treat a JSON code of 0 as success and report to a
 * Callback<String> with null on success or an error message otherwise. loadModelBlocking makes its
 * request blocking by waiting on a SynchronousQueue that onModelLoaded offers to, while
 * onModelLoaded fills the caller's TemplateItem in place.
 */
package app.model2;

import app.util.FileHelper;
import app.util.DialogHelper;
import app.util.RectUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;

import callback.Callback;

import java.io.File;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.api.SignedApiRequest;

import task.CancelFlag;

import app.prefab.model.TemplateItem;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;

public final class ModelApi {

    public static Bitmap makeThumbnail(TemplateItem templateItem, Bitmap srcBitmap){

        final float aspectRatio = 0.7777778F;
        int outWidth = 300;
        // With the width at 300, 300 / 0.7777778 + 0.5 is about 386.2, which truncates to a height
        // of 386.
        int outHeight = (int) ((float) outWidth / aspectRatio + 0.5F);
        
        // Only items without a wallConfig get the rect shrunk by scaleRect to 0.9 in each axis;
        // items with one use the fitted rect unchanged.
        boolean fitCenter = true;
        if(templateItem.wallConfig != null){
            fitCenter = false;
        }

        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Rect outRect = RectUtils.fitInsideRect(srcBitmap.getWidth(), srcBitmap.getHeight(), outWidth, outHeight);
        if(fitCenter){
            outRect = RectUtils.scaleRect(outRect, 0.9F, 0.9F);
        }
        // A null source rect makes drawBitmap scale the whole source into outRect, over the white
        // fill.
        canvas.drawBitmap(srcBitmap, null, outRect, null);
        
        return bitmap;
    }


    /**
     * Sends a GET to /param/deleteModel with the id and returns at once; the outcome reaches
     * callback later through onDeleteResult.
     */
    public static void deleteModel(Activity activity, int modelId, Callback<String> callback){

        SignedApiRequest.newInstance()
        .setUrl("/param/deleteModel")
        .withEmptyParams()
        .addParam("id", modelId)
        .withCallback((ex, json) -> {
            onDeleteResult(activity, callback, ex, json);
        })
        .get()
        .execute()
        ;
    }

    /**
     * Waits up to 10 seconds for the item's full configuration. Returns false without sending a
     * request when the item is null, already inflated, has id 0, or the flag is already cancelled.
     */
    public static boolean loadModelBlocking(Activity activity, TemplateItem templateItem, CancelFlag cancelFlag){

        if(templateItem == null 
        || templateItem.hasInflated
        || templateItem.id == 0){
            return false;
        }

        if(cancelFlag.get()){
            return false;
        }

        // The queue acts as a one-shot signal that wakes the poll below. If the callback ran on
        // this same thread, it could not run until the poll timed out.
        AtomicReference<SynchronousQueue<String>> sq = new AtomicReference<>(new SynchronousQueue<>());

        SignedApiRequest.newInstance()
        .setUrl("/param/getModel")
        .withEmptyParams()
        .addParam("id", templateItem.id)
        .withCallback((ex, json) -> {
            onModelLoaded(cancelFlag, templateItem, sq, ex, json);                    
        })
        .get()
        .execute()
        ;

        // A timeout and an interrupt are both ignored, so the result depends only on whether
        // hasInflated was already set. A response that arrives later can still fill templateItem
        // unless the flag is cancelled.
        try{
            // waiting for 10 sec max.
            sq.get().poll(10, TimeUnit.SECONDS);
        }
        catch(InterruptedException ex){
        }

        return templateItem.hasInflated;
    }

    /**
     * A transport error, or a body whose code is not 0, becomes callback.invoke(message); success
     * invokes it with null. Both paths skip the callback once the activity is destroyed, so the
     * caller then hears nothing.
     */
    public static void onDeleteResult(Activity activity, Callback<String> callback, Exception ex, String json){

        try{

            if (ex != null) throw ex;
            
            JSONObject resp = JSON.parseObject(json);
            int code = resp.getIntValue("code");
            String message = resp.getString("message");
            if(code != 0){
                throw new Exception(message);
            }
        }
        catch(Exception ex2){
            ex2.printStackTrace();
            if (activity.isDestroyed()) return; // make sure Activity is still valid.
            callback.invoke(ex2.getMessage());
            return;
        }

        if (activity.isDestroyed()) return; // make sure Activity is still valid.
        callback.invoke(null);
    }

    /**
     * When not cancelled, parses data into a new TemplateItem and copies its type and five configs
     * onto the caller's own instance, so references held elsewhere see the update. hasInflated is
     * set only after toJavaObject succeeds; on failure a toast shows the message and the item
     * stays uninflated.
     */
    public static void onModelLoaded(CancelFlag cancelFlag, TemplateItem templateItem, AtomicReference<SynchronousQueue<String>> sq, Exception ex, String json){

        if(!cancelFlag.get()){
            try{
                if(ex != null) throw ex;

                JSONObject resp = JSON.parseObject(json);
                JSONObject dataObj = resp.getJSONObject("data");

                TemplateItem item = dataObj.toJavaObject(TemplateItem.class);
                templateItem.hasInflated = true;
                templateItem.type = item.type;
                templateItem.borderConfig = item.borderConfig;
                templateItem.insetConfig = item.insetConfig;
                templateItem.filterConfig = item.filterConfig;
                templateItem.wallConfig = item.wallConfig;
                templateItem.fgBgConfig = item.fgBgConfig;
            }
            catch(Exception ex1){
                ex1.printStackTrace();
                DialogHelper.showErrorToast(ex1.getMessage());
            }
        }

        // Also runs after a cancel or a failure, so the waiting thread is released early instead
        // of waiting out the timeout; when no thread is polling, the offer is simply dropped.
        sq.get().offer("success"); // unblocking the waiting thread, if it is still waiting
    }

    /**
     * Builds a multipart upload. Each part is added only when both the wrapper and its config
     * (bgColor for fgBgConfig) are non-null, and it sends the id plus a JSON string of its
     * parameters.
     */
    public static void addModel(AppCompatActivity activity, TemplateItem templateItem, @Nullable Bitmap bitmap, Callback<String> callback){

        SignedApiRequest clinet = SignedApiRequest
                .newInstance()
                .setUrl("/param/addModel")
                .withEmptyParams()
                ;
        clinet.addParam("name", "上传");

        File bitmapFile = null;
        if(bitmap != null){
            // The thumbnail is saved as a PNG named by the current time in milliseconds and
            // attached as "poster"; onModelAdded deletes it after the response.
            File cacheSubdir = new File(FileHelper.getCacheSubdirectory(activity, "/cache"));
            File file = new File(cacheSubdir, System.currentTimeMillis()+".png");
            FileHelper.saveBitmapToFile(bitmap, file, 100);
            clinet.addFormFile("poster", file);
            bitmapFile = file;
        }

        if (templateItem.borderConfig != null 
        && templateItem.borderConfig.config != null){
            clinet.addParam("frame_id", templateItem.borderConfig.config.id);
            JSONObject jsonBorder = new JSONObject();
            jsonBorder.put("forSizeRateCoefficient", templateItem.borderConfig.forSizeRateCoefficient);
            clinet.addParam("frame_params", jsonBorder.toJSONString());
        }

        if (templateItem.insetConfig != null 
        && templateItem.insetConfig.config != null){

            clinet.addParam("inset_id", templateItem.insetConfig.config.id);
            JSONObject jsonInset = new JSONObject();
            jsonInset.put("insetScale", JSON.toJSON(templateItem.insetConfig.insetScale));
            jsonInset.put("color", templateItem.insetConfig.config.color);
            clinet.addParam("inset_params", jsonInset.toJSONString());
        }

        if(templateItem.filterConfig != null
            && templateItem.filterConfig.config != null){
            clinet.addParam("filter_id", templateItem.filterConfig.config.id);
        }

        if(templateItem.wallConfig != null
        && templateItem.wallConfig.config != null){
            clinet.addParam("wall_id", templateItem.wallConfig.config.id);
            JSONObject jsonWall = new JSONObject();
            jsonWall.put("sizeCoefficient", templateItem.wallConfig.sizeCoefficient);
            if(templateItem.wallConfig.posConfig != null){
                jsonWall.put("posConfig", templateItem.wallConfig.posConfig);
            }
            clinet.addParam("wall_params", jsonWall.toJSONString());
        }

        if(templateItem.fgBgConfig != null
        && templateItem.fgBgConfig.bgColor != null){
            clinet.addParam("bg_id", templateItem.fgBgConfig.bgColor.id);
            JSONObject jsonBg = new JSONObject();
            jsonBg.put("fgColor", templateItem.fgBgConfig.fgColor);
            jsonBg.put("bgColor", templateItem.fgBgConfig.bgColor.color);
            jsonBg.put("thresholdFix", templateItem.fgBgConfig.thresholdFix);
            clinet.addParam("bg_params", jsonBg.toJSONString());
        }

        // A separate final copy is needed because bitmapFile is reassigned above, and a lambda may
        // only capture effectively final locals.
        final File bitmapFile2 = bitmapFile;
        clinet.withCallback((ex, json)->{
            onModelAdded(activity, templateItem, bitmapFile2, callback, ex, json);
        })
        .upload()
        .execute()
        ;
    }

    /**
     * Code 1001 opens the VIP dialog and any other nonzero code opens an alert, both with the
     * server message, which also becomes the callback's error text.
     */
    public static void onModelAdded(AppCompatActivity activity, TemplateItem srcTemplateItem, @Nullable File bitmapFile, Callback<String> callback, Exception ex, String json){

        String errMsg = null;
        try{
            if(ex != null) throw ex;

            JSONObject resp = JSON.parseObject(json);
            int code = resp.getIntValue("code");
            String message = resp.getString("message");
            if(code != 0){
                if(code == 1001){
                    UserHelper.showVipDialog(activity, message);
                }
                else{
                    DialogHelper.showAlert(message, null);
                }
                errMsg = message;
            }
            else {
                // The returned item takes the border, inset, filter and wall configs from the
                // source item and is marked inflated. It is then posted as JSON under the key
                // "json" in an EventMessage with id 611 on the default EventBus.
                JSONObject dataObj = resp.getJSONObject("data");
                
                TemplateItem item = dataObj.toJavaObject(TemplateItem.class);
                item.borderConfig = srcTemplateItem.borderConfig;
                item.insetConfig = srcTemplateItem.insetConfig;
                item.filterConfig = srcTemplateItem.filterConfig;
                item.wallConfig = srcTemplateItem.wallConfig;
                item.hasInflated = true;

                Bundle data2 = new Bundle();
                data2.putString("json", JSON.toJSONString(item));
                EventBus.getDefault().post(new EventMessage(611, data2));
            }
        }
        catch(Exception ex2){
            ex2.printStackTrace();
            errMsg = ex2.getMessage();
        }

        // The temporary poster file is removed on every outcome, even when the activity has been
        // destroyed.
        if (bitmapFile != null) {
            FileUtils.delete(bitmapFile);
        }

        if (activity.isDestroyed()) return; // make sure Activity is still valid.
        callback.invoke(errMsg);
    }

}
