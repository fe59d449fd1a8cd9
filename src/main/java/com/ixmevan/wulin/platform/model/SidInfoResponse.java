/*
 * Plain data holder for a response carrying a numeric id, a state with an integer code and a
 * message, and a data part with an integer ucid and a nick name. Both nested classes are inner
 * (non-static), so each instance must be created from an enclosing SidInfoResponse, as in
 * response.new SidInfoResponseState().
 */
package com.ixmevan.wulin.platform.model;

public class SidInfoResponse {
    long id;
    SidInfoResponseState state;
    SidInfoResponseData data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SidInfoResponseState getState() {
        return state;
    }

    public void setState(SidInfoResponseState mstate) {
        state = mstate;
    }

    public SidInfoResponseData getData() {
        return data;
    }

    public void setData(SidInfoResponseData mdata) {
        this.data = mdata;
    }

    /**
     * Inner class, so every instance keeps a hidden reference to the SidInfoResponse that created
     * it.
     */
    public class SidInfoResponseState {
        int code;
        String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int mcode) {
            code = mcode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String mmsg) {
            msg = mmsg;
        }
    }

    public class SidInfoResponseData {
        private int ucid;
        private String nickName;

        public int getUcid() {
            return ucid;
        }

        public void setUcid(int mucid) {
            ucid = mucid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String mnickName) {
            nickName = mnickName;
        }
    }
}
