package hk.jalvovia.org;

/**
 * Keeps the local organization and user directory in step with the server; implemented by OrgMng.
 */
public interface OrgItf {
    /**
     * 获取组织异动
     */

    public void getOrgUpdRecord();
    /**
     * 获取用户异动
     */
    public void getUserUpdRecord();
    /**
     * 版本查询
     * @param isup 传给版本更新检查
     */
    public void getOrgVcode( boolean isup);
    /**
     * 添加组织
     */
    public void addOrg();
    /**
     * 获取所有组织
     */
    public void getAllOrg();

    /**
     * 获取最新组织及用户版本号
     */
    public void  getLastVersion();
}
