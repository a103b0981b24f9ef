package com.syronix.baseutil.api;

import com.dradenor.router.IServiceProvider;

import java.util.List;
import java.util.Map;

/**
 * Service contract for the antispam helpers, resolved through the router as a service provider.
 */
public interface IAntispamService extends IServiceProvider {
    /**
     * 检查是否启用了反作弊功能
     */
    boolean isAntispamEnabled();

    /**
     * 构建反作弊签名
     * @param items 签名所需的数据项列表
     * @return 生成的签名字符串
     */
    String buildAntispamSignature(List items);

    /**
     * 获取反作弊密钥
     */
    String getAntispamKey();

    /**
     * 记录反作弊时间
     * @param antispamTimeRecords 包含反作弊时间记录的Map
     */
    void recordAntispamTime(Map antispamTimeRecords);
}
