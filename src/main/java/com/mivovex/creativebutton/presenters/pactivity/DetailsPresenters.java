/*
 * Loads the detail of an idea, activity or suggestion and posts replies to it. Both requests go
 * through OKClient, whose callbacks turn each outcome into a message for the handler. The handler
 * always hides the progress indicator first, then shows the result, a toast or the login screen.
 * After a reply succeeds, the handler reloads the same entity, using its ID and type as the load
 * arguments, so the shown detail refreshes with the new reply.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.mactivity.DetailsModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.DetailsView;
import com.mivovex.creativebutton.view.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsPresenters {

    /**
     * Message codes for the handler; each must be distinct.
     */
    private final int INVALID = 1;
    private final int SUCCESS_REPLY = 2;
    private final int SUCCESS_LOAD = 5;
    private final int ERROR = 3;
    private final int ERROR_WITH_MSG = 4;

    private DetailsModel detailsModel;
    private DetailsView detailsView;
    private BaseActivity activity;
    private ResponseInfo responseInfo;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, so any outcome of either request ends the progress indicator
            // started in replyMessage.
            detailsView.cancelProgress();
            switch (msg.what) {
                case INVALID:
                    // Session is no longer valid: shows a message and opens LoginActivity.
                    ToastUtils.show(activity, "登录过期，请重新登陆", Toast.LENGTH_SHORT);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    break;
                case SUCCESS_REPLY:
                    detailsView.replySuccess();
                    // arg1 and arg2 come from ReplyCallback as entity ID and entity type, so the
                    // entity type is reused as the load tag; a type other than 1, 2 or 4 ends in
                    // the unknown-error toast instead of a reload.
                    loadDetailInfo(msg.arg1,msg.arg2);
                    break;
                case ERROR:
                    ToastUtils.show(activity, "出错啦！请稍候再试。", Toast.LENGTH_SHORT);
                    break;
                case ERROR_WITH_MSG:
                    String error = (String) msg.obj;
                    detailsView.replyError(error);
                    break;
                case SUCCESS_LOAD:
                    // 根据请求类型判断数据类型，4 为建议
                    if(msg.arg1 == 4){
                        // The cast must match the class parsed in loadDetailInfo's Success for the
                        // same tag.
                        SuggestionInfo suggestionInfo = (SuggestionInfo) msg.obj;
                        detailsView.showSuggestionDetail(suggestionInfo);
                    } else {
                        BreifIdeaInfo breifIdeaInfo = (BreifIdeaInfo) msg.obj;
                        detailsView.showIdeaDetail(breifIdeaInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public DetailsPresenters(BaseActivity activity, DetailsView detailsView) {
        this.detailsView = detailsView;
        detailsModel = new DetailsModel();
        this.activity = activity;
    }

    /**
     * Only tags 1, 2 and 4 send a request. Tag 4 uses the suggestion URL; 1 and 2 use the idea URL
     * with the tag passed on. For example, loadDetailInfo(37, 2) requests getIdeaDetailApiUrl(37,
     * 2) and later shows the result as a BreifIdeaInfo.
     */
    public void loadDetailInfo(int ideaID, int tag) {
        if (tag == 1 || tag == 2 || tag == 4) {
            // 判断请求活动、创意时使用 getIdeaDetailApiUrl；为建议时使用 getSuggestionDetailApiUrl
            String url;
            if (tag == 4){
                url = URLName.getSuggestionDetailApiUrl(ideaID);
            } else {
                url = URLName.getIdeaDetailApiUrl(ideaID, tag);
            }
            Log.d("Request", "loadDetailInfo: "+url);
            // Each callback outcome becomes one handler message, so the view is only touched from
            // the handler.
            OKClient.getInstance().getRequest(url, activity, new OKClient.RequestCallback() {
                @Override
                public void Error() {
                    handler.sendEmptyMessage(ERROR);
                }

                @Override
                public void Invalid() {
                    handler.sendEmptyMessage(INVALID);
                }

                @Override
                public void Success(String result) {
                    Log.d("Response", "IdeaDetail：" + result);

                    Message message = Message.obtain();
                    message.what = SUCCESS_LOAD;
                    // The tag travels in arg1 so the handler knows which bean class obj holds.
                    message.arg1 = tag;

                    // The result is parsed here, before posting, so the handler only receives
                    // ready objects.
                    Gson gson = new Gson();
                    if (tag == 4) {
                        SuggestionInfo suggestionInfo = gson.fromJson(result, SuggestionInfo.class);
                        message.obj = suggestionInfo;
                    } else {
                        BreifIdeaInfo breifIdeaInfo = gson.fromJson(result, BreifIdeaInfo.class);
                        message.obj = breifIdeaInfo;
                    }

                    handler.sendMessage(message);
                }

                @Override
                public void MessageError(String errorMessage) {
                    Message message = Message.obtain();
                    message.what = ERROR_WITH_MSG;
                    message.obj = errorMessage;
                    handler.sendMessage(message);
                }
            });
        } else {
            ToastUtils.show(activity, activity.getString(R.string.common_unkown_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Content must not be null. Empty content is rejected with the same toast whatever EntityID
     * is, and when there is no network the method returns without any message or progress.
     */
    public void replyMessage(Context context, int EntityType, int EntityID, int ToUserID, String Content) {
        if(Content.length() == 0 && EntityID == 0) {
            ToastUtils.show(activity, activity.getString(R.string.reply_require_content), Toast.LENGTH_SHORT);
        } else if(Content.length() == 0 && EntityID != 0) {
            ToastUtils.show(activity, activity.getString(R.string.reply_require_content), Toast.LENGTH_SHORT);
        } else if(Client.isNetworkConnected(context)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EntityType", EntityType);
                jsonObject.put("EntityID", EntityID);
                jsonObject.put("ToUserID", ToUserID);
                jsonObject.put("Content", Content);

                // Shown before the request; the handler hides it when any result arrives.
                detailsView.showProgress();
                // The callback carries EntityID and EntityType so a successful reply can trigger a
                // reload of that entity.
                OKClient.getInstance().replyMessage(activity, jsonObject.toString(), new ReplyCallback(handler, EntityID,EntityType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts results to the handler it was given instead of the outer field, keeping the entity ID
     * and type for the refresh.
     */
    private class ReplyCallback implements OKClient.RequestCallback{
        private Handler mHandler;
        private int mEntityID;
        private int mEntityType;

        public ReplyCallback(Handler handler,int entityID,int entityType) {
            mHandler = handler;
            mEntityID = entityID;
            mEntityType = entityType;
        }

        @Override
        public void Error() {
            mHandler.sendEmptyMessage(ERROR);
        }

        @Override
        public void Invalid() {
            mHandler.sendEmptyMessage(INVALID);
        }

        @Override
        public void Success(String result) {
            Message message = Message.obtain();
            message.what = SUCCESS_REPLY;
            // 携带主题消息 ID 和主题类型 Type，用于更新主题
            message.arg1 = mEntityID;
            message.arg2 = mEntityType;
            mHandler.sendMessage(message);
        }

        @Override
        public void MessageError(String errorMessage) {
            Message message = Message.obtain();
            message.what = ERROR_WITH_MSG;
            message.obj = errorMessage;
            mHandler.sendMessage(message);
        }
    }
}
