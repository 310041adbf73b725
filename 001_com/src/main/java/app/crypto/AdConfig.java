package app.crypto;

import java.util.Map;

public interface AdConfig {
    String getAppId();
    String getAppKey();
    String getSecret();
    String getChannel();
    Map<Class,String> getImplementations();
}
