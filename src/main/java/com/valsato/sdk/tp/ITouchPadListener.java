package com.valsato.sdk.tp;

import com.valsato.sdk.bean.TPEnableData;

public interface ITouchPadListener {
    /**
     * Key codes passed to onKeyEvent; the key field of the data given to onKeyData uses the same
     * values.
     */
    int KEY_LEFT = 26;
    int KEY_RIGHT = 27;
    int KEY_UP = 28;
    int KEY_DOWN = 29;
    int KEY_CLICK = 30;

    /**
     * 处理导航模式按钮事件接口
     *
     * @param tpEnableData 按键数据
     * @return true 表示处理此事件，不在执行其他；false 表示不处理此人事件，继续执行下一步
     */
    boolean onKeyData(TPEnableData tpEnableData);

    /**
     * 触摸板事件
     *
     * @param key 按键值，取值为 KEY_LEFT、KEY_RIGHT、KEY_UP、KEY_DOWN、KEY_CLICK
     * @return: true 表示处理此事件，不在执行其他动作；false 表示不处理此事件，继续执行下一步
     */
    boolean onKeyEvent(int key);
}
