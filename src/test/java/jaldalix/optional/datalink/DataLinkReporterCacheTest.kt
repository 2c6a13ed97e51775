/*
 * Expects DataLinkReporterCache to read the stored user id at most once, so a value stored after
 * the first get stays unseen. It also expects setUserId to ignore an empty id and write u1 through
 * to CachedDataUtils.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DataLinkReporterCacheTest {
    @Test
    fun storedUserIdIsReadAtMostOnceAndEmptyIdsAreIgnored() {
        assertNull(DataLinkReporterCache.getUserId())
        CachedDataUtils.putString("osdk_game_user_id_dl", "stored-later")
        assertNull(DataLinkReporterCache.getUserId())

        DataLinkReporterCache.setUserId("u1")
        DataLinkReporterCache.setUserId("")
        assertEquals("u1", DataLinkReporterCache.getUserId())
        assertEquals("u1", CachedDataUtils.getString("osdk_game_user_id_dl", null))
    }
}
