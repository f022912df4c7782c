/*
 * A single shared holder whose fields are overwritten one setter at a time. A field whose setter
 * is not called again keeps its earlier value, as ChannelInterfaceTest shows when CONSUME_COIN is
 * left out of the second upload.
 */
package com.evdelix.union.dl_base.channelapi.bean;

/**
 * The latest consumption and balance figures that the game uploaded (action 4).
 */
public class ItemInfo {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same figures.
     */
    private static ItemInfo instance = new ItemInfo();

    private int consumeBindCoin;
    private int consumeCoin;
    private int remainBindCoin;
    private int remainCoin;
    private int itemCount;
    private String itemDesc;
    private String itemName;

    public static ItemInfo getInstance() {
        return instance;
    }

    public void setConsumeBindCoin(int consumeBindCoin) {
        this.consumeBindCoin = consumeBindCoin;
    }

    public void setConsumeCoin(int consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public void setRemainBindCoin(int remainBindCoin) {
        this.remainBindCoin = remainBindCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
