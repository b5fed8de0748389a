package com.fenrino.p200demoen.activity;

/**
 * P200与手机连接所需要的接口，通过这个类，与手机进行连接,具体功能由具体项目需求再细化
 * This is the interface between P200 and phone. With this interface, you can communicate with them
 * more details can be implemented according to your needs
 *
 */
public interface DeviceBluetoohInterface {
}
