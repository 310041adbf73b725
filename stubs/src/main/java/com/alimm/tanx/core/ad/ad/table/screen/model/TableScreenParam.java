// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): how a table-screen ad is shown.
package com.alimm.tanx.core.ad.ad.table.screen.model;

public class TableScreenParam {
}
