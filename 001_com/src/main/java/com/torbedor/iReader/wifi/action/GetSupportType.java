/*
 * Returns the supported document extensions, copied in order from
 * ExtensionFileFilter.DOCUMENT_EXTENSIONS, as the response body with successCode; an empty array
 * gives code -1, a message and no body.
 */
package com.torbedor.iReader.wifi.action;

import com.torbedor.iReader.wifi.liteserver.ActionResponse;
import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

import java.util.ArrayList;

import app.bookfile.ExtensionFileFilter;

public class GetSupportType extends AbsAction {

    @Override
    public ActionResponse execute(String url, LiteHttpConnection socket)
            throws Exception {
        ActionResponse<ArrayList<String>> response = new ActionResponse<ArrayList<String>>();
        ArrayList<String> list = new ArrayList<>();
        // Copies into a new ArrayList so the body matches the response's declared list type.
        for (int i = 0; i < ExtensionFileFilter.DOCUMENT_EXTENSIONS.length; ++i) {
            list.add(ExtensionFileFilter.DOCUMENT_EXTENSIONS[i]);
        }
        if (list.size() == 0) {
            response.code = -1;
            response.body = null;
            response.msg = "未找到支持的文件类型";
        } else {
            response.code = successCode;
            response.body = list;
            response.msg = successMsg;
        }
        return response;
    }
}
