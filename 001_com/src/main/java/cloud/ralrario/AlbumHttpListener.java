package cloud.ralrario;

import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

import org.json.JSONObject;

class AlbumHttpListener implements PluginRely.IPluginHttpListener {
    final CloudBookManager manager;
    final CloudPresenter            presenter;
    final boolean                          append;
    final CloudBookManager.AlbumListCallback callback;

    AlbumHttpListener(CloudBookManager manager, CloudPresenter presenter, boolean append, CloudBookManager.AlbumListCallback callback) {
        this.manager = manager;
        this.presenter = presenter;
        this.append = append;
        this.callback = callback;
    }

    @Override
    public <T> void onHttpEvent(int what, Object obj, Object... args) {
        switch (what) {
            case 0:
                manager.mainHandler.post(new AlbumNetworkFailRunnable(this));
                break;
            case 5:
                try {
                    JSONObject json = new JSONObject((String) obj);
                    // optInt returns 0 when "code" is absent, so a body without that key counts as
                    // success and is parsed as a list.
                    int code = json.optInt("code");
                    if (code == 0) {
                        final List list = JsonUtil.parseList((String) obj, Album.class);
                        manager.mainHandler.post(new AlbumListApplyRunnable(this, list));
                    }
                    else {
                        manager.mainHandler.post(new AlbumErrorCodeRunnable(this));
                    }
                } catch (Exception e) {
                    manager.mainHandler.post(new AlbumParseErrorRunnable(this));
                    break;
                }
                break;
        }
    }
}
