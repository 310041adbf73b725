package com.telrono.advlib.__remote__.framework.config.bean;

import java.util.List;

/**
 * The reward settings of the SDK config: one entry per ad scene ("default" for the rest).
 */
public class BonusConfig {
    /**
     * Public and unset here, so it stays null unless whoever builds the object fills it.
     */
    public List<BonusEntity> ad_type_config;
}
