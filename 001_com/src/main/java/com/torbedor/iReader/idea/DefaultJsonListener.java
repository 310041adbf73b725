/*
 * Base `JsonResultListener` whose `transform` returns results unchanged and which ignores
 * forwarded HTTP events, leaving `onSuccess` and `onFail` to subclasses.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.AbsHttpChannel;

public abstract class DefaultJsonListener<T> implements JsonResultListener<T>
{
    @Override
    public IdeaResponse transform(IdeaResponse<T> result)
    {
        return result;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object msgObj)
    {
    }
}
