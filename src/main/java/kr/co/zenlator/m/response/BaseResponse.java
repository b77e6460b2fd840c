package kr.co.zenlator.m.response;

public class BaseResponse {

    /**
     * 기본적으로 성공으로 간주한다.
     *
     * @return 성공 여부
     */
    public boolean isSuccessful() {
        return true;
    }

}
