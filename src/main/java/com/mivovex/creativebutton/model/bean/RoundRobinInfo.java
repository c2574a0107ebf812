package com.mivovex.creativebutton.model.bean;

/**
 * A page of the idea feed ({DataList:[...]}), read by Gson.
 */
public class RoundRobinInfo extends PagedDataList<BreifIdeaInfo> {
}
