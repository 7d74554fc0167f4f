/*
 * Callback interface that receives an array of EvlaBexList results from a query.
 */
package app.dict;

import evlabex.EvlaBexList;

//创建一个接口，处理查询结果
public interface ResultCallback {
    void onResult(EvlaBexList[] models);
}
