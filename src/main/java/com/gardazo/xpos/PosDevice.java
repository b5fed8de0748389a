package com.gardazo.xpos;

/** A terminal that takes commands and answers them; every channel is one (see BaseChannel). */
public interface PosDevice {
    void send(PosCommand command);

    PosResponse receive(int timeout);
}
