/*
 * Empty abstract base type for the configBase value an AppConfig.Builder carries.
 */
package app.config;

public abstract class ConfigBase {
}
