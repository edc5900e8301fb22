package com.dorterel.otto.models;

/**
 * Make-call reply. It carries a message text, like MessageDatumModel.
 */
public class MakeCallMessageDatumModel extends MessageDatumModel {
}
