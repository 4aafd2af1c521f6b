package melvivio.stime.module.camp.listener;

//카페 멤버 가입 리스너
public interface CampMemberClickListener {
    /**
     * Both calls name the member by member number.
     */
    void approveJoin(String memberNo);
    void refuseJoin(String memberNo);
}
