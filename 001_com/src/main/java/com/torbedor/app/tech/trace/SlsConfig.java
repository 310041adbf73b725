package com.torbedor.app.tech.trace;

/**
 * Where the tech traces go: the log service endpoint, project, log store and topic, as the
 * config request answers them. The app may override project, log store and topic.
 */
public class SlsConfig {

    /**
     * Set by the config listener given to SlsTechTraceReporter.init; any field may stay null, and
     * a null topic adds no __topic__ field.
     */
    public String endpoint;
    public String project;
    public String logstore;
    public String topic;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getLogstore() {
        return logstore;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
