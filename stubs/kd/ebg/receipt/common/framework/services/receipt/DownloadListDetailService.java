// Stand-in for the host platform's detail store: in memory, details kept under their task's id.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {

    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, DownloadListDetail> details = new ConcurrentSkipListMap<>();

    public void save(long refId, List<DownloadListDetail> list) {
        for (DownloadListDetail detail : list) {
            if (detail.getId() == null) {
                detail.setId(ids.incrementAndGet());
            }
            detail.setRefId(refId);
            details.put(detail.getId(), detail);
        }
    }

    public List<DownloadListDetail> selectByRefId(long refId) {
        return details.values().stream().filter(d -> d.getRefId() == refId).collect(Collectors.toList());
    }

    public void deleteById(Long id) {
        details.remove(id);
    }

    public void deleteAll(List<Long> idList) {
        idList.forEach(details::remove);
    }
}
