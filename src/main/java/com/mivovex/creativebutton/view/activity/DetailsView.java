/*
 * Callbacks a details screen provides so other code can drive its progress indicator, show an idea
 * or suggestion, and report the result of a reply.
 */
package com.mivovex.creativebutton.view.activity;

import com.mivovex.creativebutton.model.bean.BreifIdeaInfo;
import com.mivovex.creativebutton.model.bean.SuggestionInfo;

/**
 * 项目名称: CreativeButton
 * 类描述:详情页接口
 */

public interface DetailsView{
	/** 显示进度条 */
	public void showProgress();
	
	/** 取消进度条 */
	public void cancelProgress();
	
	/** 加载详情页 */
	public void showIdeaDetail(BreifIdeaInfo briefIdeaInfo);
	
	/**
	 * Counterpart of showIdeaDetail for a suggestion item.
	 */
	public void showSuggestionDetail(SuggestionInfo suggestionInfo);

	/** 回复成功 */	
	public void replySuccess();

	/** 显示错误信息 */
	public void replyError(String msg);

}
