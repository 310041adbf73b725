package cn.evvitra.ad.inland.base.javabean;

/**
 * The config server's answer: a code (0 ok, 12 unchanged), a message, the config version and the
 * config itself as a JSON string in data, parsed a second time into {@link DataBean}.
 */
public class EvvitraServiceConfig {
    private int code;
    private String message;
    private String data;
    private int cfgVer;
    /**
     * transient: not part of the server's answer; it is set through setDataBean once data has been
     * parsed.
     */
    private transient DataBean dataBean;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public int getCfgVer() {
        return cfgVer;
    }

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    /** The config carried in data; none of its values is read yet. */
    public static class DataBean {
    }
}
