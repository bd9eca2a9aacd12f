package com.fensania.service;

interface IBackstageService {
    void connectRemoteServer(String hostAndToken);
    void disconnectRemoteServer();
}
