package com.fenrino.p200demoen.pockdata;

/**
 * Estados del lector P200. Los valores se usan como literales en Global.chooseState y
 * Global.emvState; nadie lee un miembro de esta interfaz.
 */
public interface StateDefine {
}
