// Written in greenDAO 3's generated form.
package oz.radio.com.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Holds the DAOs of one session; see {@link DaoMaster#newSession()}. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stationDaoConfig;
    private final DaoConfig streamDaoConfig;

    private final StationDao stationDao;
    private final StreamDao streamDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session clones the master's config before setting its identity scope, so sessions
        // do not share entity caches.
        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        streamDaoConfig = daoConfigMap.get(StreamDao.class).clone();
        streamDaoConfig.initIdentityScope(type);

        // Both DAOs get this session. StationDao keeps it so loaded stations can reach StreamDao
        // through getStreams.
        stationDao = new StationDao(stationDaoConfig, this);
        streamDao = new StreamDao(streamDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // calls find the DAO for a Station or a Stream.
        registerDao(Station.class, stationDao);
        registerDao(Stream.class, streamDao);
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public StreamDao getStreamDao() {
        return streamDao;
    }
}
