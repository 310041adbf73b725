package com.torbedor.iReader.ui.fetcher;

/**
 * The VIP offer for a book (mapped by Gson from the fetcher's answer). vBuy == 1 means the VIP
 * offer should be shown; svip, when present with vBuy == 1, is the super-VIP offer and wins.
 * isVipUser / isVipBook are the server's 0/1 flags.
 */
public class VipBean {

    public int vBuy;
    public int isVipUser;
    public int isVipBook;
    public VipBean svip;
}
