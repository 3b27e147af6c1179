/*
 * Pairs an object id with its ProtoNpc prototype and a display name. When no name is given, the
 * prototype's full name is used at construction; later setName calls replace it without touching
 * the prototype.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.proto.ProtoNpc;

public class NPC {

    private int _objectId;
    private ProtoNpc _protoNpc;
    private String _name;

    //Constructor//

    public NPC(int pObjcetId, ProtoNpc pProtoNpc) {
        this(pObjcetId, pProtoNpc, pProtoNpc.getFullName());
    }

    public NPC(int pObjectId, ProtoNpc pProtoNpc, String pName) {
        this._objectId = pObjectId;
        this._protoNpc = pProtoNpc;
        this._name = pName;
    }

    //Public methods//
    public int getObjectId() {
        return this._objectId;
    }

    public ProtoNpc getProtoNpc() {
        return this._protoNpc;
    }

    public void setName(String pString) {
        this._name = pString;
    }

    public String getName() {
        return this._name;
    }
}
