package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 
 * TagPlanner
 *
 * This is the basic engine that interpret each file type and earlier trip decoding
 * to choose the most convenient taggin method to retrieve the highest number of 
 * possible geographical data for all the succesfully decoded qr codes
 */
public final class TagPlanner {
	
	private static TagPlanner instance = new TagPlanner();

	static {
		// The bundle is loaded only to fail class loading early when the strings are missing; the
		// result is not kept.
		ResourceBundle.getBundle("strings", Locale.getDefault()); // load strings for the default locale
	}

	/**
	 * planTagging
	 * @param overwriteGps
	 * @param gpsXmp
	 * @param dateXmp
	 * @param datedFiles
	 * @param decodeResults
	 * @param planEntryListener
	 * @return the plan entries built
	 */
	public static Vector planTagging(boolean overwriteGps, boolean gpsXmp, boolean dateXmp, 
			Vector datedFiles, Vector decodeResults, PlanEntryListener planEntryListener) {
		DatedFileEntry currFile;
		int start = 0;
		FileProcessor timeframe;
		boolean hasGps, exifToolSupported;
		File df;
		Date date;
		
		Vector planEntries = new Vector();
		Vector timeframes = new Vector(); 
		
		DecodeResult res;
		TripTagger tagger;
		
		// Only results with tripData become timeframes, in the same order as decodeResults.
		for (int i = 0, l = decodeResults.size(); i < l; i++) // build files array
			if ((res = (DecodeResult)decodeResults.elementAt(i)).tripData != null) {
				(tagger = new TripTagger()).setRecord(res.tripData);
				timeframes.add(tagger);
			}	
		
		// firstElement throws NoSuchElementException when no trip was decoded, so callers need at
		// least one.
		timeframe = (FileProcessor)timeframes.firstElement();
		
		File tf = null;
		
		/*
		 * loop through the files table, by analyzing their creation dates first
		 */
		int i, total;
		for (i = (total = datedFiles.size()) - 1; i >= 0; i--) {
			TagEntry base, m = null, s = null, e = null;
			
			currFile = (DatedFileEntry)datedFiles.elementAt(i);
			
			df = currFile.getFile(); // currently analyzed file
			date = currFile.getDate(); // currently analyzed file date
			hasGps = currFile.hasGps();
			exifToolSupported = currFile.isExifToolSupported();
			
			base = new TagEntry(instance);
			base.file = df;
			base.date = date;
			base.useXmp = false;
			
			// Equal GPS and date targets use one merged entry m; otherwise s gets the GPS and e
			// the timestamp, one of them the XMP sidecar.
			if (gpsXmp == dateXmp) { // merged data
				m = new TagEntry(instance);
				if (gpsXmp) { // both XMP data: associate the XMP file
					m.file = new File(QrCodeUtils.replaceExtension(df.getAbsolutePath(), "xmp"));
					m.useXmp = true;
					m.sourceFile = df;
				} else { // both EXIF data
					m.file = df;
					m.useXmp = false;
				}
				m.date = date;
			} else { // differentiated GPS and time
				s = new TagEntry(instance); // source for GPS
				e = new TagEntry(instance); // destination for timestamp
				if (gpsXmp) { // xmp provides GPS
					s.file = new File(QrCodeUtils.replaceExtension(df.getAbsolutePath(), "xmp"));
					e.file = df;
					s.useXmp = true;
					s.sourceFile = df;
					e.useXmp = false;
				} else { // xmp provides timingm, jpeg provide gps
					s.file = df;
					e.file = new File(QrCodeUtils.replaceExtension(df.getAbsolutePath(), "xmp"));
					s.useXmp = false;
					e.useXmp = true;
					e.sourceFile = df;
				}
				s.date = date;
				e.date = date;
			}
			
			/*
			 * analyze tag planning depending on selection or not of the files 
			 */
			
			Vector cfplan = new Vector(); // vector used to transfer plan entries to the listener
			
			// Unsupported files are rejected unless both targets are XMP, since then only the
			// sidecar is written.
			if (!exifToolSupported && !(gpsXmp && dateXmp)) { // not supported formats case
				base.action = TagAction.EXT_NOT_SUPPORTED_BY_EXIFTOOL; // no change will be performed
				cfplan.add(base);
			} else if (hasGps && !(overwriteGps)) { // conditional skip for files containing GPS data
				base.action = TagAction.ALREADY_GPS_INFO;
				cfplan.add(base);
			} else { // we need to use Exiftool to retrieve geographic position or time given the GPS position
				int k, l = timeframes.size();
				// Candidate timeframes rotate from the last used index; the search wraps round and
				// gives up after trying each one once, so k reaching l means none fits.
				for (k = 0; !timeframe.covers(date) && k < l; k++) {
					start = (start + 1) % l;
					timeframe = (FileProcessor)timeframes.elementAt(start);
				}
				
				if (k >= l) { // no data to manually tag the current file
					base.action = TagAction.OUT_OF_TIMEFRAME;
					cfplan.add(base);
				} else { // found data for the current file
					if (gpsXmp || dateXmp) { // we need a dummy XMP
						TagEntry refEntryXmp = (gpsXmp && dateXmp) ? m : (gpsXmp ? s : e); // get XMP entry
						if (!refEntryXmp.file.exists()) {
							try {
								// Only a free temp name is wanted: the file is deleted at once so
								// a later step can create it, and marked to go on exit.
								tf = File.createTempFile("geotagtmp", ".xmp");
								tf.delete();
								tf.deleteOnExit();
								TagEntry n;
								(n = new TagEntry(instance)).file = tf;
								n.sourceFile = df;
								n.useXmp = true;
								n.action = TagAction.XMP_FILE_TO_BE_CREATED;
								cfplan.add(n);
								refEntryXmp.file = tf;
							} catch (Exception ex) {
								// A temp-file failure is only printed, and the entry then keeps
								// the missing XMP path.
								System.err.println(ex.getMessage());
							}
						}
					}

					if (m != null) { // define action for merged geographic and time tagging
						m.timeframe = timeframe;
						m.action = TagAction.TO_BE_TAGGED_ALL;
						cfplan.add(m); // add the plan entry for this file
						// When the merged tag goes to the XMP, the original file gets a copy
						// action as well.
						if (m.useXmp) { // tagging done on the XMP: the original file is marked to be copied
							base.action = TagAction.TO_BE_COPIED_TO_TAGGED;
							cfplan.add(base);
						}
					} else { // define actions for sequential / different tagging
						s.timeframe = timeframe;
						s.action = TagAction.TO_BE_TAGGED_GPS; // associate an action
						cfplan.add(s); // add to the Vector plan
						e.timeframe = timeframe;
						e.action = TagAction.TO_BE_TAGGED_DATE;
						cfplan.add(e);
					}
				}
			}
			// Entries reach planEntries only when a listener is given; without one the result is
			// always empty.
			if (planEntryListener != null)
				for (Iterator itr = cfplan.iterator(); itr.hasNext(); ) {
					planEntries.add(itr.next());
					// Returning false asks for an interruption: the planning ends here.
					if (!planEntryListener.onPlanEntry(planEntries, 1.0 * (total - i) / total))
						return planEntries;
				}
		}
		return planEntries;
	}
}
