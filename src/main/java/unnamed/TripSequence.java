/*
 * Collects the byte segments of one encoded trip, checks that each is intact and belongs to the
 * same trip, and decodes the assembled payload into track points. Each segment goes through
 * addSegment. It reads a header whose layout depends on the version, checks a CRC-16 from version
 * 2 on, and keeps the trip's identity and flags from the first segment. It then files a BitReader
 * under the segment's index. matchesTrip reads the same header fields without storing anything.
 * buildSequence and buildTrip read the stored segments back as one bit stream, so they depend on
 * addSegment having run first and on the version, flags, identity fields and final timestamp it
 * leaves in the shared fields.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

public final class TripSequence {
    /**
     * Slot i holds the reader of the segment whose header index is i, already moved past its
     * header; empty slots are null, and the vector stays null until a segment reaches the storing
     * step.
     */
    private Vector segments = null;
    /**
     * Set once a segment flagged as the last one is stored; from then on, indexes beyond the
     * current size are rejected.
     */
    public boolean complete = false;
    /**
     * Shared by every readDelta call, which rescales its limit radius and step in place before
     * each decode.
     */
    private Grid grid = null;
    /**
     * When set, durations are measured from it; otherwise the raw end time in milliseconds is used
     * as the duration.
     */
    public Date startDate = null;
    /**
     * Only changes, to initComplete, when the last segment has been seen and no slot is empty.
     */
    public ParseResult status = ParseResult.needMoreData;
    /**
     * Stays -1 until a first segment is read; every later segment must carry the same 4-bit value.
     */
    public int version = -1;
    /**
     * Start date carried by segments below version 4, taken from the first one and matched against
     * the rest; buildSequence starts its timeline here and needs it set.
     */
    private Date firstTop = null;
    /**
     * 9-bit trip number from version 4 on; -1 means none has been read yet.
     */
    private int trailIdentifier = -1;
    /**
     * Id string, read only from segments whose export flag is set.
     */
    public String identifier = null;
    /**
     * Seconds value from the last segment of version 4 and up; only the first one read is kept,
     * and buildTrip turns it into the end date.
     */
    private Long synchroTimestamp = null;
    /**
     * Computed by the first buildTrip call and reused by later ones.
     */
    public Long duration = null;
    
    /**
     * Header bit for versions 6 and 7; forced on for version 8 and up, where the options byte of
     * the payload may change it.
     */
    private boolean isTimeShiftActivated = false;
    /**
     * Together with isPermanentLocation, selects what buildTrip reads: both set means two id
     * strings, export alone means key and secret strings, and neither means point data.
     */
    private boolean isDropboxExport = false;
    private boolean isPermanentLocation = false;
    /**
     * Only version 6 can set this; on the first segment it ends addSegment with
     * AndroidTestException.
     */
    private boolean hasAdditionalFeature = false;
    /**
     * Whether the inflated payload starts with an options byte (version 8 and up only).
     */
    private boolean hasAdditionalOptions = false;
    /**
     * Read from the options byte; selects 52-bit instead of 44-bit time offsets and changes how
     * the first MeshNode is set up.
     */
    private boolean isPreciseMode = false;
    private boolean areAltitudesExported = false;
    private boolean areTagsExported = false;

    public TripSequence() {
        // These grid values are only a starting point; readDelta overwrites limitRadius and step
        // for every delta.
        grid = new Grid(20, 473, true, 0);
    }

    /**
     * Tells, without changing any state, whether a segment could belong to the stored trip: the
     * version must match, and the identity fields are compared as far as they are known. With
     * nothing stored it accepts any segment, and any exception while reading counts as no match.
     */
    public final boolean matchesTrip(byte[] h) {
        if(segments == null || segments.size() <= 0)
            return true;

        BitReader br = new BitReader(h);
        try
        {
            int compressorVersion = br.readBits(4);
            if(compressorVersion != version) {
                br.close();
                return false;
            }

            boolean readDropboxExportActivated = false;
            // Flag fields are read here only to move the reader to the identity fields; their bit
            // widths per version follow addSegment.
            if(compressorVersion>=8) {
                if(compressorVersion>=10) {
                    // Codes 2 and 3 both mean that an id string follows the trail number.
                    int code = br.readBits(2);
                    readDropboxExportActivated = code >= 2;
                }
                else {
                    readDropboxExportActivated = br.readBit();
                    boolean readIsPermanentLocationCode = br.readBit();
                }

                boolean readAdditionalOptionsAreUsed = br.readBit();
                boolean readIsLastOne = br.readBit();
                int readIndex = br.readBits(7); //ignore dataNumber
            }
            else if(compressorVersion >= 6) {
                boolean readIsTimeShiftActivated = br.readBit();
                readDropboxExportActivated = br.readBit();
                boolean readAdditionalFeature2 = br.readBit();

                boolean readIsLastOne = br.readBit();
                int readIndex = br.readBits(7);
            }
            else if(compressorVersion > 0) {
                // Versions 1 to 5 carry a 5-bit index and a 6-bit count, skipped together.
                int readIndexDataNumber = br.readBits(11);
            }

            if(compressorVersion < 4) {
                Date readFirstTop = readDate(br);
                if(firstTop!=null) { //segments.size is necessarily > 0
                    if(firstTop.compareTo(readFirstTop)!=0)
                        return false;
                }
            }
            else {
                // Net effect of the branches below: if the segment carries an id and one is
                // stored, the ids must be equal and the trail number is not checked; otherwise the
                // trail numbers must be equal whenever one is stored. The one exception is an
                // export trip with no stored id, which accepts any segment carrying an id.
                int readTrailIdentifier = br.readBits(9);
                if(readDropboxExportActivated) {
                    String readId = br.readString();
                    if(isDropboxExport) {
                        if(identifier!=null) { //identifier must be equal
                            if(identifier.equals(readId)) {
                            }
                            else {
                                br.close();
                                return false;
                            }
                        }
                    }
                    else {
                        if(identifier!=null) { //identifier must be equal
                            if(identifier.equals(readId)) {
                            }
                            else {
                                br.close();
                                return false;
                            }
                        }
                        else {
                            if(trailIdentifier >=0) {
                                if(trailIdentifier == readTrailIdentifier) {
                                    
                                }
                                else {
                                    br.close();
                                    return false;
                                }
                            }
                        }
                    }
                }
                else {
                    if(identifier!=null) { //only the trail identifier is checked
                        if(isDropboxExport) {
                            if(trailIdentifier >=0) {
                                if(trailIdentifier == readTrailIdentifier) {

                                }
                                else {
                                    br.close();
                                    return false;
                                }
                            }
                        }
                        else {
                            if(trailIdentifier >=0) {
                                if(trailIdentifier == readTrailIdentifier) {

                                }
                                else {
                                    br.close();
                                    return false;
                                }
                            }
                        }
                    }
                    else {
                        if(trailIdentifier >=0) {
                            if(trailIdentifier == readTrailIdentifier) {

                            }
                            else {
                                br.close();
                                return false;
                            }
                        }
                    }
                }
            }
            br.close();
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Returns how the segment relates to the trip: invalidData, otherTripData,
     * sameTripWithAnotherForm, redundantData, needMoreData, or initComplete once every slot is
     * filled. A bad checksum, a rejected feature or an unknown version raises an exception
     * instead.
     */
    public final ParseResult addSegment(byte[] h) throws UnsupportedVersionException, AndroidTestException, ChecksumException, InvalidFeatureException {
        // No segment has been stored yet, so this call fixes the trip-wide flags. A segment that
        // failed its checksum or a later check stored nothing, though it did set version.
        boolean isFirst = segments == null;

        BitReader br = new BitReader(h);

        try
        {
            int compressorVersion = br.readBits(4);
            if(compressorVersion > 10 || compressorVersion < 0) {
                throw new UnsupportedVersionException("compressor version "+compressorVersion+" is not suported");
            }
            else if(!isFirst && compressorVersion != version) {
                // A version change between segments is reported as invalid data, not as another
                // trip.
                throw new ReadException(); //reported as invalid data below
            }
            else {
                version = compressorVersion;
                if(version >= 2) {
                    // From version 2 on, a segment ends with a 16-bit checksum over all the bytes
                    // before it.
                    if(h.length-2 <= 0) {
                        throw new RuntimeException("invalid CHECKSUM_BITS_SIZE");
                    }

                    byte[] tempArray = new byte[h.length-2];
                    System.arraycopy(h, 0, tempArray, 0, tempArray.length);

                    //the checksum is stored in the last two bytes, low byte first
                    int c = (h[h.length-1] & 0xff) << 8 | (h[h.length-2] & 0xff);

                    // Trailing bytes 0x34 then 0x12 make the expected value 0x1234. On a match,
                    // the reader is rebuilt without those two bytes, so nothing later can read
                    // them as payload.
                    if(c==QrCodeUtils.crc16(tempArray)) {
                        br = new BitReader(tempArray);
                        br.readBits(4);//now we can ignore the compressor version
                    }
                    else
                        throw new ChecksumException("invalid checksum");
                }

                boolean readIsDropboxExportActivated = false;
                boolean readIsPermanentLocationCode = false;
                int readIndex = -1;
                int readDataNumber = -1;
                boolean readIsLastOne;

                // Version 8 and up: four flag bits (a 2-bit code or two single flags, then the
                // options and last bits) and a 7-bit index. There is no segment count, so the end
                // is known only from the last flag.
                if(compressorVersion >= 8) {
                    if(compressorVersion >= 10) {
                        int code = br.readBits(2);
                        // Codes 0 and 1 both mean a plain trip, 2 an export trip, and 3 an export
                        // to a permanent location.
                        switch (code) {
                            case 0:
                                readIsDropboxExportActivated = false;
                                readIsPermanentLocationCode = false;
                                break;
                            case 1:
                                readIsDropboxExportActivated = false;
                                readIsPermanentLocationCode = false;
                                break;
                            case 2:
                                readIsDropboxExportActivated = true;
                                readIsPermanentLocationCode = false;
                                break;
                            case 3:
                                readIsDropboxExportActivated = true;
                                readIsPermanentLocationCode = true;
                                break;
                            default:
                                throw new RuntimeException("Internal Error. Error code = 1385471");
                        }
                    }
                    else {
                        readIsDropboxExportActivated = br.readBit();

                        readIsPermanentLocationCode = br.readBit();

                        // Versions 8 and 9 reject the permanent-location bit.
                        if(readIsPermanentLocationCode)
                            throw new InvalidFeatureException("invalid feature");
                    }

                    boolean readIsAdditionalOptionsAreUsed = br.readBit();

                    readIsLastOne = br.readBit();

                    readIndex = br.readBits(7);

                    if(isFirst) {
                        hasAdditionalOptions = readIsAdditionalOptionsAreUsed;
                        isDropboxExport = readIsDropboxExportActivated;
                        if(compressorVersion >= 10)
                            isPermanentLocation = readIsPermanentLocationCode;

                        // Version 8 and up always start with time shift on; buildTrip's options
                        // byte can turn it off.
                        isTimeShiftActivated = true;
                    }
                }
                else if(compressorVersion >= 6) {
                    // Versions 6 and 7: time-shift, export, feature and last bits, then a 7-bit
                    // index.
                    boolean readIsTimeShiftActivated = br.readBit();

                    readIsDropboxExportActivated = br.readBit();

                    boolean readAdditionalFeature2Used = br.readBit();
                    // Version 7 rejects this bit. Version 6 accepts it but, on the first segment,
                    // throws AndroidTestException before anything is stored.
                    if(compressorVersion>=7 && readAdditionalFeature2Used)
                        throw new InvalidFeatureException("invalid feature");

                    readIsLastOne = br.readBit();

                    readIndex = br.readBits(7);

                    if(isFirst) {
                        isTimeShiftActivated = readIsTimeShiftActivated;
                        isDropboxExport = readIsDropboxExportActivated;
                        hasAdditionalFeature = readAdditionalFeature2Used;

                        if(hasAdditionalFeature)
                        {
                            throw new AndroidTestException("Android test is a success");
                        }
                    }
                }
                else {
                    // Versions 0 to 5 carry no last flag. Version 0 is a single segment; later
                    // versions read a 5-bit index and a 6-bit count minus one. For example, index
                    // 3 with count bits 3 gives a count of 4, so that segment is the last.
                    if(compressorVersion == 0) {
                        readIndex = 0;
                        readDataNumber = 1;
                    }else if(compressorVersion > 0) {
                        readIndex = br.readBits(5);
                        readDataNumber = br.readBits(6) + 1;
                    }

                    if(readDataNumber <= 0 || readIndex < 0 || readIndex >= readDataNumber)
                        return ParseResult.invalidData;
                    else
                        readIsLastOne = readIndex == readDataNumber-1;
                }

                Date readFirstTop = null;
                int readTrailIdentifier = -1;
                String readId = null;
                // The first segment sets the trip's identity and later segments must repeat it; a
                // mismatch means the segment belongs to another trip.
                if(compressorVersion < 4){
                    readFirstTop = readDate(br);

                    if(firstTop!=null) {
                        if(firstTop.compareTo(readFirstTop)!=0) {
                            return ParseResult.otherTripData;
                        }
                    }
                    else firstTop= readFirstTop;
                }
                else {
                    readTrailIdentifier = br.readBits(9);
                    if(trailIdentifier>=0) {
                        if(trailIdentifier != readTrailIdentifier) {
                            return ParseResult.otherTripData;
                        }
                    }
                    else trailIdentifier = readTrailIdentifier;

                    // An id string follows the trail number only when the export flag is set.
                    if(readIsDropboxExportActivated) {
                        readId = br.readString();
                        if(identifier!=null)
                        {
                            if(identifier.equals(readId)) {
                                //ok, there is no problem
                            }
                            else {
                                return ParseResult.otherTripData;
                            }
                        }
                        else identifier = readId;
                    }
                }

                // These compare the segment's form (plain, or export with id) with the form fixed
                // by the first segment. A segment with the same identity but a different export
                // flag is reported as sameTripWithAnotherForm.
                boolean storedPlain = !isDropboxExport && identifier==null;
                boolean readPlain = !readIsDropboxExportActivated && readId==null;
                boolean storedIdWithoutExport = !isDropboxExport && identifier!=null;
                boolean readIdWithoutExport = !readIsDropboxExportActivated && readId!=null;

                if(readIdWithoutExport)
                    throw new RuntimeException("Internal error, id = 164257543");

                if(storedPlain != readPlain || isDropboxExport != readIsDropboxExportActivated || storedIdWithoutExport != readIdWithoutExport) {
                    return ParseResult.sameTripWithAnotherForm;
                }
                else {
                    // From version 4 on, the last segment ends, just before the checksum, with a
                    // 4-byte big-endian seconds value; bytes 00 00 01 00 give 256.
                    if(version >= 4 && readIsLastOne) {
                        if(br.getData().length - 4 <= 0) {
                            throw new RuntimeException("invalid FULL_TIMESTAMP_BITS_SIZE");
                        }

                        byte[] tempArray = new byte[br.getData().length-4];// To get the timestamp
                        System.arraycopy(br.getData(), 0, tempArray, 0, tempArray.length);

                        long a = br.getData()[tempArray.length] & 0xff;
                        long b = br.getData()[tempArray.length+1] & 0xff;
                        long c = br.getData()[tempArray.length+2] & 0xff;
                        long d = br.getData()[tempArray.length+3] & 0xff;
                        if(synchroTimestamp==null) {
                            synchroTimestamp = (a << 24) | (b << 16) | (c << 8) | d;
                        }

                        // Rebuilt without the timestamp bytes, then the header is skipped again so
                        // that, like the other stored readers, this one starts right after its
                        // header. From version 6 the header is 24 bits (version, four flag bits,
                        // index, trail number), plus the id string of export trips; versions 4 and
                        // 5 use version, index, count and trail number.
                        br = new BitReader(tempArray);
                        //skip the segment header
                        if(version >= 6) {
                            br.readBits(4);
                            br.readBits(4);
                            br.readBits(7);
                            br.readBits(9);
                            if(isDropboxExport)
                                br.readString();
                        }
                        else {
                            br.readBits(4);
                            br.readBits(5);
                            br.readBits(6);
                            br.readBits(9);
                        }
                    }

                    DebugLog.flush();

                    if(segments==null)
                        segments = new Vector();

                    // Once the last segment is known the size is final, so an index beyond it is
                    // invalid.
                    if(segments.size() <= readIndex && complete) {
                            return ParseResult.invalidData;
                    }
                    // Pads with nulls so the index can be set directly; later segments fill the
                    // gaps.
                    while(segments.size() <= readIndex)
                        segments.add(null);

                    // A filled slot accepts only the identical bytes again, as redundantData;
                    // different bytes for the same index are invalid.
                    if(segments.elementAt(readIndex)!=null) {
                        if(Arrays.equals(((BitReader)segments.elementAt(readIndex)).getData(),br.getData()))
                            return ParseResult.redundantData;
                        else
                            return ParseResult.invalidData;
                    }
                    else {
                        segments.setElementAt(br,readIndex);
                    }

                    // The last segment must have the highest index seen so far.
                    if(readIsLastOne) {
                        if (readIndex < segments.size() - 1)
                            return ParseResult.invalidData;
                        else
                            complete = true;
                    }

                    // Completion needs both the last flag and no empty slot. With indexes 0 and 2
                    // stored and 2 flagged last, slot 1 is still null, so the result is
                    // needMoreData.
                    if(complete) {
                        for(int i = 0; i<segments.size(); i++) {
                            if(segments.elementAt(i)==null)
                                return ParseResult.needMoreData;
                        }
                        status = ParseResult.initComplete;
                        return ParseResult.initComplete;
                    }
                    else {
                        return ParseResult.needMoreData;
                    }

                }
            }
        }
        catch (ReadException e) {
            // Also catches the version mismatch thrown above.
            return ParseResult.invalidData;
        }
    }
    
    /**
     * Decodes the stored segments, read as one bit stream, into a master sequence of points spaced
     * txSize seconds apart from firstTop and an other sequence whose points each carry their own
     * date. Returns both with the trip duration.
     */
    public final SequenceTrip buildSequence() throws ReadException
    {
        if(version > 10 || version < 0) {
            throw new ReadException("version not correct");
        }
        else {
            BitReader br = null;
            try
            {
                // Concatenates the stored readers; any InvalidParameterException from this is
                // rethrown as ReadException.
                br = new BitReader(segments.toArray());
            }
            catch (InvalidParameterException e) {
                throw new ReadException(e);
            }

            Date date = firstTop;
            if(date==null) {
                throw new ReadException("first top of the master sequence not correct");
            }

            Vector masterSequence = new Vector();
            Vector otherSequence = new Vector();

            // Interval between master points in seconds: 300 below version 3, otherwise a 12-bit
            // field.
            int txSize = 300;
            if(version >= 3)
                txSize = br.readBits(12);

            int i = 7; //any header other than the end marker
            // Each 3-bit header is one step of the master timeline; after every header, the end
            // marker included, the date advances by txSize seconds.
            while(i!=0)
            {
                i = br.readBits(3);
                switch(i)
                {
                    case 0: //end of the master sequence
                    {
                        break;
                    }
                    case 1: //step alert
                    {
                        // Step-count widths exist only for intervals of 60, 300 and 600 seconds.
                        int timeSizeIndex = -1;
                        if(txSize == 60)
                        {
                            timeSizeIndex = 19;
                        }
                        else if(txSize == 300)
                        {
                            timeSizeIndex = 17;
                        }
                        else if(txSize == 600)
                        {
                            timeSizeIndex = 16;
                        }

                        long stepNb = br.readBits(timeSizeIndex);
                        // Together with the advance at the loop end, a step alert skips stepNb
                        // intervals in all: with txSize 300 and stepNb 5 it adds 1200 s here and
                        // 300 s there, 1500 s in total.
                        date = new Date(date.getTime()+(stepNb-1)*txSize*1000L);
                        break;
                    }
                    case 7: //absolute position
                    {
                        double latitude = readLatitude(br);

                        double longitude = readLongitude(br);

                        TrackPoint p = new TrackPoint(longitude,latitude,null,date);
                        masterSequence.add(p);
                        break;
                    }
                    case 2: //relative moves
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    {
                        // The header also sets how far the move can reach; readDelta scales its
                        // grid to that range.
                        PlanePoint delta = readDelta(br,i,txSize);

                        //metres to degrees on a sphere of radius 6371 km, a step from the previous master point
                        double latitude = delta.easting/6.371E06*57.29577951308232;
                        double longitude = delta.northing/6.371E06*57.29577951308232;
                        if(!masterSequence.isEmpty()) {
                            latitude += ((TrackPoint)masterSequence.lastElement()).getLatitude();
                            longitude += ((TrackPoint)masterSequence.lastElement()).getLongitude();
                        }

                        TrackPoint p = new TrackPoint(longitude,latitude,null,date);
                        masterSequence.add(p);
                        break;
                    }
                    default:
                    {
                        throw new ReadException();
                    }
                }
                date = new Date(date.getTime()+1000*(txSize));
            }

            Date readDate2;
            i = 7;
            while(i!=0)
            {
                // The other sequence has no step alerts, so header 1 is rejected here.
                i = br.readBits(3);
                switch(i)
                {
                    case 0: //end of the other sequence
                    {
                        break;
                    }
                    case 2: //relative moves
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    {
                        PlanePoint delta = readDelta(br,i,txSize);

                        //a step from the previous point of the other sequence
                        double latitude = delta.easting/6.371E06*57.29577951308232;
                        double longitude = delta.northing/6.371E06*57.29577951308232;
                        if(!otherSequence.isEmpty()) {
                            latitude += ((TrackPoint)otherSequence.lastElement()).getLatitude();
                            longitude += ((TrackPoint)otherSequence.lastElement()).getLongitude();
                        }

                        Date readDate1;
                        readDate1 = readDate(br);

                        TrackPoint p = new TrackPoint(longitude,latitude,null,readDate1);
                        otherSequence.add(p);
                        break;
                    }
                    case 7: //absolute position
                    {
                        double latitude = readLatitude(br);

                        double longitude = readLongitude(br);

                        readDate2 = readDate(br);

                        TrackPoint p = new TrackPoint(longitude,latitude,null,readDate2);
                        otherSequence.add(p);
                        break;
                    }
                    default:
                    {
                        throw new ReadException("Unknown header");
                    }
                }
            }
            // A final 25-bit date closes the stream. The duration is its distance in milliseconds
            // from startDate, or the absolute time when startDate is unset.
            readDate2 = readDate(br); /* readDate2 after the first use become the end date*/
            long duration;
            if(startDate!=null) {
                duration = readDate2.getTime() - startDate.getTime();
            }
            else {
                duration = readDate2.getTime();
            }
            return new SequenceTrip(masterSequence, otherSequence, duration, version);
        }

    }

    /**
     * Inflates the stored segments as one deflate stream. Guided by the flags set in addSegment
     * and the options byte, it decodes either two export strings or the track points with their
     * time shifts.
     */
    public final GpxTrack buildTrip() throws ReadException, InvalidFeatureException {
        if (version > 10 || version < 0) {
            throw new ReadException("version not correct");
        } else {
            BitReader br = null;
            try {
                br = new BitReader(segments.toArray());
            } catch (InvalidParameterException e) {
                throw new ReadException(e);
            }

            // The concatenated reader serves as the compressed input stream.
            InflaterInputStream uncompresser = new InflaterInputStream(br);
            Vector uncompressedVector = new Vector();

            int n = 1;
            // Reads 1024-byte chunks until the stream returns no more bytes. An IOException also
            // ends the loop, so a damaged stream yields what was inflated before it.
            while (n > 0) {
                byte[] d = new byte[1024];
                try {
                    n = uncompresser.read(d);
                } catch (IOException e) {
                    n = -1;
                }
                if (n > 0) {
                    byte[] chunk = new byte[n];
                    System.arraycopy(d, 0, chunk, 0, n);
                    uncompressedVector.add(chunk);
                }

            }
            // closing releases the inflater's native memory at once
            try {
                uncompresser.close();
            } catch (IOException e) {
            }

            try {
                br = new BitReader(uncompressedVector);
            } catch (InvalidParameterException e) {
                throw new ReadException(e);
            }

            DebugLog.flush();
            int dec = 0;
            // Options byte: four reserved bits that must be zero, then four flags. dec counts the
            // whole bytes consumed before the point records.
            if (hasAdditionalOptions) {
                boolean reserved1 = br.readBit();
                if (reserved1)
                    throw new InvalidFeatureException("invalid feature");
                boolean reserved2 = br.readBit();
                if (reserved2)
                    throw new InvalidFeatureException("invalid feature");
                boolean reserved3 = br.readBit();
                if (reserved3)
                    throw new InvalidFeatureException("invalid feature");
                boolean reserved4 = br.readBit();
                if (reserved4)
                    throw new InvalidFeatureException("invalid feature");

                isPreciseMode = br.readBit();

                isTimeShiftActivated = br.readBit();

                areAltitudesExported = br.readBit();

                areTagsExported = br.readBit();

                dec += 1;
            }

            Vector groundData = new Vector();
            String accessKey = null;
            String accessSecret = null;
            String userId = null;
            String tripId = null;

            if (isDropboxExport == true && isPermanentLocation == false) {
                accessKey = br.readString();
                accessSecret = br.readString();
            } else if (isDropboxExport == true && isPermanentLocation == true) {
                userId = br.readString();
                tripId = br.readString();
            } else {
                Vector timeShiftStaircaseWrittenTime = new Vector();
                Vector timeShiftStaircaseValue = new Vector();
                boolean firstOutOfOrder = false;

                // Each staircase step is 24 bits: a 12-bit time increment added to a running
                // total, an 11-bit value in minutes, and a continue bit. Increments 0 and 10 give
                // written times 0 and 10.
                if (isTimeShiftActivated) {
                    boolean staircaseStop = false;
                    int currentTime = 0;
                    while (!staircaseStop) {
                        currentTime += br.readBits(12);
                        int value = br.readBitsUnsigned(11);
                        // The value 1023 empties both lists and stops recording, so later steps
                        // are still read but ignored, and the points then get no shift.
                        if (value == 1023) {
                            timeShiftStaircaseWrittenTime = new Vector();
                            timeShiftStaircaseValue = new Vector();
                            firstOutOfOrder = true;
                        } else {
                            if (!firstOutOfOrder) {
                                timeShiftStaircaseWrittenTime.add(new Integer(currentTime));
                                timeShiftStaircaseValue.add(new Integer(value));
                            }
                        }

                        staircaseStop = br.readBits(1) == 0;
                        dec += 3; //24 bits per step
                    }
                }

                // 44 bits take 6 bytes and 52 take 7. A record is the time-offset bytes, 4 more
                // bytes, and 2 for altitude: 10 bytes in normal mode without altitude, 13 in
                // precise mode with it.
                int tOffsetBitsSize = isPreciseMode ? 52 : 44;
                int tOffsetByteArrayLength = tOffsetBitsSize / 8 + (tOffsetBitsSize % 8 == 0 ? 0 : 1);
                int altitudeByteArrayLength = areAltitudesExported ? 2 : 0;
                int recordLength = tOffsetByteArrayLength + 4 + altitudeByteArrayLength;

                // Skips the options and staircase bytes. Since these take 8 and 24 bits, the bit
                // stream is byte-aligned at this point.
                byte[] data = new byte[br.getData().length - dec];
                System.arraycopy(br.getData(), dec, data, 0, data.length);

                byte[] bytesOrdered = new byte[data.length];

                // The payload holds N records as three columns: 4N bytes, then N time-offset
                // groups, then 2N altitude bytes.
                int longitudesLength = (data.length / recordLength) << 2;
                int latitudesLength = (data.length / recordLength) * tOffsetByteArrayLength;

                if (data.length % recordLength != 0)
                    throw new ReadException("Incoherent size of the reorganized table of data");

                //the data is stored column by column: regroup it record by record
                for (int i = 0; i < data.length; i++) {
                    // With 10-byte records and N = 3, byte 5 goes to record 1 position 1 (index
                    // 11), byte 12 starts the second column and goes to index 4, and byte 20 goes
                    // to record 1 position 6 (index 16).
                    if (i < longitudesLength) {
                        bytesOrdered[(i / 4) * recordLength + (i % 4)] = data[i];
                    } else if (i < longitudesLength + latitudesLength) {
                        bytesOrdered[((i - longitudesLength) / tOffsetByteArrayLength) * recordLength + ((i - longitudesLength) % tOffsetByteArrayLength) + 4] = data[i];
                    } else {
                        if (!areAltitudesExported)
                            throw new RuntimeException("Internal error. Error id = 145431541");

                        bytesOrdered[((i - longitudesLength - latitudesLength) / altitudeByteArrayLength) * recordLength + ((i - longitudesLength - latitudesLength) % altitudeByteArrayLength) + 4 + tOffsetByteArrayLength] = data[i];
                    }
                }

                BitReader br2 = null;
                try {
                    br2 = new BitReader(bytesOrdered);
                } catch (InvalidParameterException e) {
                    throw new ReadException(e);
                }

                Iterator timeShiftIntervalsIterator = timeShiftStaircaseWrittenTime.iterator();
                Iterator timeShiftValuesIterator = timeShiftStaircaseValue.iterator();
                Integer nextWrittenTime = null;
                Integer timeShiftMinutes = null;
                // The first written time is skipped: the first value applies from point 0, and
                // nextWrittenTime marks where the second one takes over.
                if (timeShiftIntervalsIterator.hasNext())
                    timeShiftIntervalsIterator.next();
                if (timeShiftIntervalsIterator.hasNext())
                    nextWrittenTime = (Integer) timeShiftIntervalsIterator.next();
                if (timeShiftValuesIterator.hasNext())
                    timeShiftMinutes = (Integer) timeShiftValuesIterator.next();

                // Count passed to the first MeshNode: 8 for version 7, and 8 or 1 by precision
                // from version 8; otherwise 1.
                int dataNumber = 1;
                if (version >= 8) {
                    dataNumber = isPreciseMode ? 1 : 8;
                } else if (version >= 7) {
                    dataNumber = 8;
                }

                // The first node is built from the precision and altitude flags; each read then
                // receives the two most recent nodes.
                MeshNode oldNode = new MeshNode(32, dataNumber, isPreciseMode ? 52 : 44, areAltitudesExported ? 16 : 0, isPreciseMode ? 1 : 16);
                MeshNode previousNode = null;
                MeshNode newNode = null;

                int index = 0;
                // MeshNode.read returns null once the records are used up, which ends the loop.
                while ((newNode = MeshNode.read(br2, oldNode, previousNode)) != null) {
                    Double altitude = newNode.context.altitudeBits > 0 ? newNode.height : null;
                    // The time is cloned so each point owns its own Date.
                    TrackPoint p = new TrackPoint(newNode.longitude, newNode.latitude, altitude, (Date) newNode.time.clone());

                    int timeShiftValue;
                    if (timeShiftMinutes != null) {
                        timeShiftValue = timeShiftMinutes.intValue() * 60;
                    } else {
                        // With no time-shift value, each point gets NO_SHIFT; otherwise the value in
                        // minutes becomes seconds.
                        timeShiftValue = TrackPoint.NO_SHIFT;
                    }
                    p.setTimeShift(timeShiftValue);

                    // The switch happens after the current point is shifted. With steps at 0 (60
                    // min) and 10 (120 min), points 0 to 10 get 3600 s and point 11 onward gets
                    // 7200 s.
                    if (nextWrittenTime != null && index == nextWrittenTime.intValue()) {
                        if (timeShiftValuesIterator.hasNext())
                            timeShiftMinutes = (Integer) timeShiftValuesIterator.next();
                        else
                            timeShiftMinutes = null;
                        if (timeShiftIntervalsIterator.hasNext())
                            nextWrittenTime = (Integer) timeShiftIntervalsIterator.next();
                        else
                            nextWrittenTime = null;
                    }

                    groundData.add(p);
                    // Shifts the two most recent nodes along for the next read.
                    previousNode = oldNode;
                    oldNode = newNode;
                    index++;
                }
            }

            // synchroTimestamp is in seconds. The end time minus startDate gives milliseconds, and
            // the result is cached in duration for later calls.
            Date endDate = new Date(synchroTimestamp * 1000);
            if (duration==null) {
                if(startDate!=null)
                    duration = Long.valueOf(endDate.getTime()-startDate.getTime());
                else
                    duration = Long.valueOf(endDate.getTime());
            }

            if (isDropboxExport == true && isPermanentLocation == false)
                return new GpxTrack(false, identifier, accessKey, accessSecret, duration.longValue(), version);
            else if (isDropboxExport == true && isPermanentLocation == true)
                return new GpxTrack(true, identifier, userId, tripId, duration.longValue(), version);
            else
                return new GpxTrack(groundData, areAltitudesExported, duration.longValue(), version);
        }
    }

    private static Date readDate(BitReader br) throws ReadException
    {
        long timestamp = 1246399201; //2009-06-30 22:00:01 UTC
        // 25 bits cover up to 33 554 431 s, about 388 days past the base; a value of 3600 is one
        // hour after it.
        long t = br.readBits(25)+timestamp;
        return new Date(t*1000);
    }

    private static double readLatitude(BitReader br) throws ReadException
    {
        // A 23-bit fraction of the 180-degree range from -90: 4 194 304 (2^22) gives 0.0, and one
        // unit is about 2.1e-5 degrees.
        return (((double)br.readBits(23))/((double)(1<< 23)))*180.0d - 90.0d;
    }

    private static double readLongitude(BitReader br) throws ReadException
    {
        // The same scheme over 360 degrees from -180: 2^22 gives 0.0, and one unit is about 4.3e-5
        // degrees.
        return (((double)br.readBits(23))/((double)(1<< 23)))*(2*180.0d) - 180.0d;
    }

    /**
     * Turns an 11-bit cell index into a plane offset on a hexagonal grid scaled to the largest
     * move for the header, and rejects any result beyond the grid's limit radius.
     */
    private PlanePoint readDelta(BitReader br, int header,int txSize) throws ReadException
    {
        int delta = br.readBits(11);
        if(version > 10 || version < 0) {
            throw new ReadException("version not correct");
        }

        //maximal distance of the move for this header
        double maxDistance;
        // The range grows with the header and with txSize, and version 0 uses larger factors;
        // header 2 at version 1 with txSize 300 allows 236.5.
        switch(header)
        {
            case 2:
                maxDistance = version == 0 ? 1.5766666666666667*txSize : 0.7883333333333333*txSize;
                break;
            case 3:
                maxDistance = version == 0 ? 7.0*txSize : 1.5766666666666667*txSize;
                break;
            case 4:
                maxDistance = version == 0 ? 14.0*txSize : 3.1533333333333333*txSize;
                break;
            case 5:
                maxDistance = version == 0 ? 36.0*txSize : 7.883333333333334*txSize;
                break;
            case 6:
                maxDistance = version == 0 ? 270.0*txSize : 15.766666666666666*txSize;
                break;
            default:
                throw new ReadException("Unknown move type");
        }

        //scale the grid so that its limit radius is the maximal distance
        double scale = maxDistance/grid.baseRadius;
        // limitRadius becomes exactly maxDistance, and the step scales by the same factor.
        grid.limitRadius = grid.baseRadius*scale;
        grid.step = grid.baseStep*scale;

        try {
            DeltaChecker dc = new DeltaChecker(delta,grid);
            if(!(dc.valid && dc.cellIndex >= 0 && dc.cellIndex < dc.grid.cellCount()))
                throw new GridException();

            // Cell 0 is the centre, meaning no move.
            if(dc.cellIndex == 0) {
                dc.x = 0.0;
                dc.y = 0.0;
                dc.column = 0;
                dc.row = 0;
                dc.sectorColumn = 0;
                dc.sectorRow = 0;
                dc.sector = 0;
            }
            else {
                //find the ring containing the cell
                int ringStart = 1;
                // Adds ring sizes until the running end reaches cellIndex; ringStart ends as the
                // first index of that ring.
                int ring = 0;
                for(int ringEnd = dc.grid.ringSize(0); ringEnd < dc.cellIndex; ringEnd += dc.grid.ringSize(++ring)) {
                    if(!(ringStart > 0 && ringEnd > 0 && ringStart < dc.cellIndex))
                        throw new GridException();
                    ringStart = ringEnd + 1;
                }

                int coordinate = dc.grid.ringCoordinate(dc.cellIndex, ring, ringStart);

                if(!(ring >= 0 && ring*dc.grid.step <= dc.grid.limitRadius && dc.cellIndex - ringStart >= 0))
                    throw new GridException();
                int cornerCoordinate = dc.grid.ringCoordinate(dc.cellIndex, ring, ringStart);
                int offset = dc.cellIndex - ringStart;
                boolean isFirstAxis;
                if(ring == 0) {
                    isFirstAxis = true;
                }
                else if(cornerCoordinate == ring) {
                    isFirstAxis = true;
                }
                else {
                    if(offset < 6)
                        throw new GridException();
                    // Past a ring's first six cells, cells alternate between the two axes by
                    // parity in groups of 12, and the sector is the position in the group halved.
                    // Offset 9 gives 3, which is odd, so the coordinate becomes the row and the
                    // sector is 1.
                    isFirstAxis = (offset - 6)%12%2 == 0;
                }

                if(isFirstAxis) {
                    dc.sectorColumn = coordinate;
                    dc.sectorRow = ring;
                }
                else {
                    dc.sectorColumn = ring;
                    dc.sectorRow = coordinate;
                }

                if(!(ring >= 0 && ring*dc.grid.step <= dc.grid.limitRadius && dc.cellIndex - ringStart >= 0))
                    throw new GridException();
                int sectorCoordinate = dc.grid.ringCoordinate(dc.cellIndex, ring, ringStart);
                if(ring == 0) {
                    dc.sector = offset%6;
                }
                else if(sectorCoordinate == ring) {
                    dc.sector = offset%6;
                }
                else {
                    if(offset < 6)
                        throw new GridException();
                    dc.sector = (offset - 6)%12/2%6;
                }

                //rotate the sector coordinates back to the first sector
                if(dc.sector == 0) {
                    // Each sector turns the axial coordinates by a further 60 degrees: column 1
                    // row 0 in sector 1 becomes column 0 row 1.
                    dc.column = dc.sectorColumn;
                    dc.row = dc.sectorRow;
                }
                else if(dc.sector == 1) {
                    dc.column = -dc.sectorRow;
                    dc.row = dc.sectorColumn + dc.sectorRow;
                }
                else if(dc.sector == 2) {
                    dc.column = -dc.sectorRow - dc.sectorColumn;
                    dc.row = dc.sectorColumn;
                }
                else if(dc.sector == 3) {
                    dc.column = -dc.sectorColumn;
                    dc.row = -dc.sectorRow;
                }
                else if(dc.sector == 4) {
                    dc.column = dc.sectorRow;
                    dc.row = -dc.sectorColumn - dc.sectorRow;
                }
                else if(dc.sector == 5) {
                    dc.column = dc.sectorRow + dc.sectorColumn;
                    dc.row = -dc.sectorColumn;
                }
                else {
                    throw new GridException("problem during unsectorization");
                }

                //hexagonal grid coordinates to plane coordinates
                dc.y = dc.row*Math.sqrt(3.0)*dc.grid.step/2.0;
                // Column 1 row 0 gives x = step, y = 0; column 0 row 1 gives x = step/2, y = 0.866
                // step.
                dc.x = (dc.column + dc.row/2.0)*dc.grid.step;
            }

            PlanePoint p = new PlanePoint(dc.x, dc.y);
            // A point beyond the limit radius is rejected and reported as ReadException.
            if(Math.sqrt(p.easting*p.easting + p.northing*p.northing) > dc.grid.limitRadius)
                throw new GridException("radius <= grid.limitRadius");
            return p;
        } catch (GridException e) {
            throw new ReadException(e);
        }
    }

}
