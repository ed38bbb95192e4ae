package unnamed;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxLocalStorageFullException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;
import com.dropbox.client2.session.WebAuthSession;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * TripDecoder static class, used to decode QR Codes of the GPS trips in order to
 * reconstruct GPS locations to be used to tag larger list of files.
 * 
 */
public final class TripDecoder {

	/**
	 * instance used as owner of the created results
	 */
	private static TripDecoder instance = new TripDecoder();

	/**
	 * decodeFiles
	 * @param datedFiles the files to decode along with their creation date
	 * @param mode the processing mode
	 * @param findFurthests passed to the QR image decoder: true to search with its finer tables
	 * @param useXmp true to search and use Xmp files
	 * @param tdecListener the progress listener (null if no listener specified)
	 * @return the list of DecodeResult built while decoding
	 */
	public static Vector decodeFiles(Vector datedFiles, ProcessingMode mode, boolean findFurthests, boolean useXmp, FileProgressListener tdecListener)
	{
		Vector res = new Vector(); // resulting array
		int possibleVersions[] = {15, 6}; // the QR versions the image decoder looks for
		QrImageDecoder ie = new QrImageDecoder(possibleVersions); // image decoder instance
		BufferedImage bi = null; // image object
		/*
		 * parallel list to keep track of status of trips declared.
		 */
		Vector trips = new Vector();
		int total;
		Exception err;

		/*
		 * process files backwards
		 */
		total = datedFiles.size();
		// Files are walked from the last index down to 0, so the percentage sent to the listener
		// is (total - i) / total: with 4 files it reads 0.25, 0.5, 0.75, 1.0.
		for (int i = total - 1; i >= 0; i--) {
			File currFile = ((DatedFile)datedFiles.elementAt(i)).getFile(); // get current file
			Date currDate = ((DatedFile)datedFiles.elementAt(i)).getDate(); // get current date
			// err must be cleared per file, since the listener and the AT_THE_END check below both
			// read it after every iteration.
			err = null; // reset current error code
			// check if using STANDARD and in a timeframe which is already decoded
			// check if currently processing a file (pending)
			if ((mode == ProcessingMode.STANDARD) && !hasPendingFile(res) && inDecodedTimeframe(res, currDate)) {
				// A file is skipped as a duplicate only in STANDARD mode, when no trip is still
				// waiting for data and its date falls inside the last downloaded trip's start and
				// end.
				err = new DuplicateTimeframeError("file ignored since it is the last decoded trip timeframe");
			} else { // proceed only if no error yet - else skip the remaining code
				/*
				 * build the image object from the file
				 */
				PreviewLoader pl;
				// A null loader means the factory could not handle the file; the branches below
				// then tell a deleted file apart from an unsupported one.
				if ((pl = QrCodeUtils.createPreviewLoader(currFile)) != null) {
					try {
						// Any exception from the loader is folded into a null image, so it is
						// reported as an image error rather than passed up.
						bi = pl.load(); // call image factory to build the image
					} catch (Exception e) {
						bi = null;
					}
					if (bi == null) { // if we cannot create an image from the file
						if (pl instanceof DcrawPreviewLoader) // if it is an extension retrieved to dcraw plugin
							err = new RawImageError("unable to create buffered image from raw image");
						else
							err = new ImageError("unable to create buffered image from image");
					}
				} else if (!currFile.exists()) {
					err = new MissingFileError("the file has been removed, unable to find it");
				} else {
					err = new ImageFactoryError("unable to create image from image factory");
				}
				
				/*
				 * at this point if err is null we have an image
				 */

				/*
				 * do the decoding (if no error yet)
				 */
				byte decoded[] = null; // it has to be initialized
				
				// decoded stays null unless the encoder ran, and it runs only when an image was
				// built.
				if (err == null) { // we can only decode when we have a BufferedImage
					try {
						decoded = ie.decode(bi, true, findFurthests);
					} catch (Exception ex) {
						err = ex;
					}
				}
				
				/*
				 * searching currently processed trips for a trip definition which matches the current file's
				 * 
				 * tripFind.first is of type TripSequence
				 * tripFind.second is of type DecodeResult
				 */
				if (err == null) {
					// Comparing the trips size before and after the lookup shows whether
					// findOrCreateSlot matched an existing slot or appended a new one.
					int firstTripElement = trips.size(); // saved size of the trip elements array
					// trips and res are parallel: index n in one always belongs to index n in the
					// other, and every branch below keeps that by adding or nulling both together.
					Pair trip = findOrCreateSlot(trips, res, decoded); // find the first trip matching the current decoded
					int tripElements = trips.size(); // current size of the trips array
					TripSequence currTrip = (TripSequence) trip.first; // trip element
					DecodeResult currResult = (DecodeResult) trip.second; // corresponding decode result
					ParseResult pres = ParseResult.undefined; // result of parsing
					try {
						if (decoded == null)
							throw new RuntimeException("decoded data is null, it must not be");
						pres = currTrip.addSegment(decoded); // add data to the trip
					} catch (Exception exc) { // in case of errors
						// A matched trip is left untouched by a bad segment; the file gets its own
						// result with a null trip appended, so both vectors grow by one together.
						if (tripElements == firstTripElement) { // an existing trip was matched: record the file in a separate result
							currResult = new DecodeResult(TripDecoder.instance);
							currResult.files.add(currFile);
							currResult.processed = true;
							trips.add(null); // no trip allocated as we don't need further decoding
							res.add(currResult);
						} else { // the newly created slot failed
							currResult.files.add(currFile);
							currResult.processed = true;
							// The failed new slot is nulled rather than removed, so later indexes
							// in trips and res stay aligned; findOrCreateSlot skips null entries.
							trips.setElementAt(null, trips.indexOf(currTrip)); // free the trip, no need to decode more
						}
						err = exc;
					}
					
					/*
					 * ok the trip parsing is ok, add this process to the list of processed files for the current trip
					 */
					if (err == null) {
						/*
						 * add current file for per-file processing
						 */
						currResult.files.add(currFile);
						/*
						 * initialize date when it is still null (if this file has no timestamp EXIF data)
						 */
						if (currTrip.startDate == null && currTrip.complete) {
							// The file's own date is used as the trip start when present; reading
							// it from EXIF is only allowed in CHOSEN mode, where dateless files
							// are accepted.
							Date chosenPivot = currDate;
							if (chosenPivot == null) { // no date yet: read it from the file
								if (mode != ProcessingMode.CHOSEN)
									throw new RuntimeException("we should be in manually chosen method");
								try {
									File xmpFile = null;
									// The sidecar is looked up only for non-XMP files, by swapping
									// the extension; a missing sidecar is passed as null.
									if (useXmp && !currFile.getName().toLowerCase().endsWith(".xmp")) {
										String path = QrCodeUtils.replaceExtension(currFile.getAbsolutePath(), "xmp");
										xmpFile = new File(path);
										if (!xmpFile.exists())
											xmpFile = null;
									}
									Pair dr = ExifFileScanner.readOriginalDate(currFile, xmpFile); // read exif original date
									chosenPivot = (Date) dr.first; // get the returned date
								} catch (Exception ex) { // on errors
									err = ex;
								}
							}
							currTrip.startDate = chosenPivot;
						}
						/*
						 * continue if no errors found
						 */
						if (err == null) {
							/*
							 * switch action based on the previously read result (pres)
							 */
							if (pres == ParseResult.initComplete) { // the trip is complete, compose the GPS points!
								
								/*
								 * building remote record that holds refs to Dropbox GPX file or DB data
								 */
								RemoteRecord tripData = null;
								try {
									// Trip format version decides the builder: below 4 the
									// sequence builder, from 4 on the trip builder.
									if (currTrip.version < 4)
										tripData = currTrip.buildSequence();
									else 
										tripData = currTrip.buildTrip();
								} catch (Exception ex) {
									err = ex;
								}
								
								if (err == null) { // ok, nothing to do now, wait for the user to tag the files
									/*
									 * struct is built, check if it is server stored 
									 */
									if (!tripData.needsFetch()) {
										/*
										 * remote record is the full list of segments: no need to fetch data
										 */
										currResult.tripData = tripData; // save remote record
									} else { /* remote record does actually refer to an external location */
										/* 
										 * download the compressed data from Dropbox or DB
										 */
										byte completeTrip[] = null;
										// Server-stored records are fetched by user and trip id;
										// the rest are read from Dropbox with the access pair kept
										// in the record.
										if (tripData.isServerStored()) { /* DB-stored */
											CompressedTripFetcher tripFetcher = new CompressedTripFetcher();
											/*
											 * set down the parameters
											 */
											tripFetcher.setUserId(Long.valueOf(Long.parseLong(tripData.getUserId())));
											tripFetcher.setTripId(tripData.getTripId());
											/*
											 * actually fetch data
											 */
											ByteArrayInputStream is = null;
											try {
												is = tripFetcher.fetchCompressedTrip();
											} catch (StreamException e) {
												err = e;
											}
											/*
											 * convert stream to byte array
											 */
											if (err == null) {
												ByteArrayOutputStream bos = new ByteArrayOutputStream();
												try {
													// Both streams are in-memory, so closing them only
													// after the copy loses nothing.
													copyStream(is, bos);
													completeTrip = bos.toByteArray();
													bos.close();
													is.close();
												} catch (IOException e) {
													err = e;
												}
											}
										} else {												
											/*
											 * get the DropboxAPI instance and authorizes it without the user 
											 * to have to log on to his account
											 */
											AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
											AccessTokenPair accessKeys = new AccessTokenPair(tripData.getAccessKey(), tripData.getAccessSecret());
											WebAuthSession session = new WebAuthSession(appKeys, AccessType.APP_FOLDER, accessKeys);
											DropboxAPI dropboxApi = new DropboxAPI(session);
											/*
											 * download the file from Dropbox
											 */
											DropboxAPI.DropboxInputStream dis;
											try {
												ByteArrayOutputStream bos = new ByteArrayOutputStream();
												// Only the file name comes from the record; the
												// folder is fixed under the app folder.
												dis = dropboxApi.getFileStream("/Exports/PrivateFormat/" + tripData.getFileName(), null);
												dis.copyStreamToOutput(bos, null);
												completeTrip = bos.toByteArray();
												bos.close();
												dis.close();
											} catch (DropboxIOException e) { // If any IO errors occur.
												err = e;
											} catch (DropboxPartialFileException e) { // If Dropbox terminated the connection before the file was completely downloaded.
												err = e;
											} catch (DropboxLocalStorageFullException e) { // If the local disk is full, or if the file couldn't otherwise be created/written locally (which could happen if the file name is longer than the OS allows).
												err = e;
											} catch (DropboxException e) { // If any other unknown errors occurs.
												err = e;
											} catch (IOException e) {
												err = e;
											} catch (Exception e) {
												err = e;
											}
										} // end of Dropbox-stored
										// The downloaded bytes are parsed as a fresh sequence, so
										// the QR trip and the remote data never share state.
										if (err == null) { // no errors: rebuild points posstart
											TripSequence sequence = new TripSequence();
											ParseResult seqRes = ParseResult.undefined;
											try {
												if (completeTrip == null)
													throw new RuntimeException("decoded data is null, it must not be");
												seqRes = sequence.addSegment(completeTrip);
											} catch (Exception s) {
												// Parse failures set the server flag with
												// ServerDataError for server-stored data, and the Dropbox
												// flag with DropboxDataError otherwise.
												if (tripData.isServerStored()) {
													currResult.serverParseError = true;
													err = new ServerDataError(s);
												} else {
													currResult.dropboxParseError = true;
													err = new DropboxDataError(s);
												}
											}
											if (err == null) {
												// Duration and identifier come from the QR trip, as
												// the remote bytes are not relied on for them.
												sequence.duration = currTrip.duration;
												sequence.identifier = currTrip.identifier;
												if (seqRes == ParseResult.initComplete) { // it should be like this
													try {
														RemoteRecord builtTrip = sequence.buildTrip();
														/*
														 * update the global sequences occurrence with the remote sequence (unfetched)
														 */
														trips.setElementAt(sequence, trips.indexOf(currTrip));
														/*
														 * update current result
														 */
														currResult.tripData = builtTrip;
													} catch (Exception e) {
														if (tripData.isServerStored()) {
															currResult.serverParseError = true;
															err = new ServerDataError(e);
														} else {
															currResult.dropboxParseError = true;
															err = new DropboxDataError(e);
														}
													}
												} else {
													if (tripData.isServerStored()) {
														currResult.serverParseError = true;
														err = new ServerDataError("problem with data stored on DB: data are not complete");
													} else {
														currResult.dropboxParseError = true;
														err = new DropboxDataError("problem with data stored on DB: data are not complete");
													}
												}
											}
										} else {
											// A failed download sets the download flags; a failed
											// parse sets the parse ones.
											if (tripData.isServerStored())
												currResult.serverDownloadError = true;
											else
												currResult.dropboxDownloadError = true;
										}
									} // end of cloud fetching
								}
							} else if (pres == ParseResult.needMoreData) // need to parse other segments
								; // no operation needed
							else if (pres == ParseResult.invalidData) // something has gone wrong
								err = new RuntimeException("internal error, code = 435832");
							else if (pres == ParseResult.otherTripData) // this trip is not the trip currently opened
								err = new RuntimeException("internal error, code = 574936");
							else if (pres == ParseResult.redundantData) // this qrcode has already been found
								err = new DuplicateCodeError("this qrcode has already been found");
							else if (pres == ParseResult.sameTripWithAnotherForm) { // interpreter change
								// Each parse outcome maps to one error, and an unknown outcome
								// throws out of the whole call.
								err = new OtherFormError("this trip is already processed on another form");
							} else
								throw new RuntimeException("internal error, code = 748594");
						}						
					}
				}
			}
			/*
			 * call the listener to notify progress and catch interruption from listener if needed
			 */
			if (tdecListener != null) 
				if (!tdecListener.onFileProcessed(currFile, res, 1.0 * (total - i) / total, err)) // increase percentage
					break; // user wants to abort!
			/*
			 * check if mode is 'at the end' to exit loop in this case of an error which does not involve 
			 * chosen mode decoding
			 */
			if (mode == ProcessingMode.AT_THE_END && err != null && !hasPendingFile(res) && hasDecoded(res))
				break; // this break the loop at the first error when in at-theend mode
		}
		// The returned results may be partial when the listener or AT_THE_END mode stopped the
		// loop.
		return res;
	}
	
	/**
	 * Copie les octets du flux image dans le flux sortant.
	 * (!) Vider et fermer la sortie après l'appel.
	 * 
	 * @param input flux entrant
	 * @param output flux sortant
	 * @throws IOException
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		// The caller must flush and close the output; this method closes neither stream.
		byte[]  buffer = new byte[1024];
		int    bytesRead;

		// Loops until read returns -1; a zero-length read just writes nothing and reads again.
		while ((bytesRead = input.read(buffer)) != -1)
			output.write(buffer, 0, bytesRead);
	}

	/**
	 * checks whether the decoded byte contains a valid code for any known trips: an open trip matching it is
	 * returned first, else the first completed trip matching it. If no trip matches, create a new trip and associate it 
	 * @param trips
	 * @param results
	 * @param decoded decoded bytes
	 * @return the pair of find resuls where first is a TripSequence and second is a DecodeResult
	 */
	private static Pair findOrCreateSlot(Vector trips, Vector results, byte[] decoded) {
		Pair trip;
		TripSequence currTrip;
		DecodeResult currResult;
		int firstFound = -1; // first matching completed trip

		trip = new Pair(null, null);
		int i, l = trips.size(); // size of the trips arrays

		// An open matching trip wins at once, leaving i below l; completed matches only record
		// their first index.
		for (i = 0; i < l; i++) { // search for all the registered trips
			currTrip = (TripSequence) trips.elementAt(i); // take current trip
			if (currTrip != null && currTrip.matchesTrip(decoded)) {
				if (currTrip.status != ParseResult.initComplete) // an open trip takes this code
					break;
				if (firstFound < 0)
					firstFound = i;
			}
		}

		// i equals l only when the loop ran to the end without meeting an open match.
		if (i == l) { // this is when no matching open trip is found
			if (firstFound >= 0) { // a completed trip matches: associate the first one
				currTrip = (TripSequence) trips.elementAt(firstFound); // we set the proposed result to the first trip tried
				trip.first = currTrip; // template trip
				trip.second = results.elementAt(firstFound); // corresponding DecodeResult instance
			} else { // create the new trip when we still don't have any results
				// add the current trip to the array
				currTrip = new TripSequence(); // create the new trip
				// A new slot always appends to both vectors together, keeping their indexes
				// aligned.
				currResult = new DecodeResult(TripDecoder.instance); // create result handler for current trip
				trips.add(currTrip); // add to the trips currently processing
				results.add(currResult); // add relevant trip result
				trip.first = currTrip; // new current trip
				trip.second = currResult; // new current processing result
			}
		} else { // this is when we found a matching open trip
			trip.first = trips.elementAt(i); // associated trip
			trip.second = results.elementAt(i); // associated processing result
		}
		return trip;
	}

	/**
	 * check if there is any not yet parsed file in the result set
	 * @param results
	 * @return true when there is at least one file which is not yet decoded
	 */
	public static boolean hasPendingFile(Vector results) {
		int i;  
		DecodeResult a; // result to analyze
		/*
		 * search for the last result without any error flag
		 */
		for (i = results.size() - 1; i >= 0; i--) {
			a = (DecodeResult) results.elementAt(i);
			if (!a.processed && !a.dropboxParseError && !a.dropboxDownloadError && !a.serverParseError && !a.serverDownloadError)
				break;
		}

		if (i < 0) { // return false when there is no such result
			return false;
		}

		a = (DecodeResult)results.elementAt(i); // check if this trip's traces are associated but not recorded yet
		// Such a result still lacking tripData is a trip whose segments are not all decoded.
		if (a.tripData == null) // trip results has been created, but this trip doesn't have yet any stored data
			return true;

		return false; // the trip has its data
	}
	/**
	 * checks whether the current file date belongs to the timeframe of the last decoded result
	 * @param results
	 * @param currDate
	 * @return true when the date falls into a timeframe that is already managed
	 */
	private static boolean inDecodedTimeframe(Vector results, Date currDate) {
		int i, l;
		DecodeResult a; // this is the decode result examined in the current iteration
		// Dateless files are never treated as inside a decoded timeframe.
		if (currDate == null)
			return false;
		/* search for a trip result relative to a downloaded trip */
		for (i = (l = results.size()) - 1; i >= 0; i--) {
			// get results backwards
			a = (DecodeResult) results.elementAt(i); // get trip result to analyze
			if (a.tripData != null) // get first downloaded result
				break;
		}

		if (i < 0) // no downloaded traces yet
			return false;

		a = (DecodeResult)results.elementAt(i); // check if this timeframe is contained in the timeframe of current trip
		RemoteRecord tripData = a.tripData;
		Date startDate = tripData.getStartDate(), endDate = tripData.getEndDate();
		// The file date is shifted by the record's delta before comparing; both ends of the range
		// are inclusive.
		Date currDateUTC = new Date(currDate.getTime() + tripData.getDeltaMillis());

		if (currDateUTC.getTime() - startDate.getTime() >= 0 &&
				currDateUTC.getTime() - endDate.getTime() <= 0)
			return true;

		return false;
	}

	/**
	 * return the number of decoded trips
	 * @param results the results array
	 * @return the numebr of successfully decoded trips in this array
	 */
	public static int countDecoded(Vector results) {
		int nTrips = 0;
		for (int i = 0, l = results.size(); i < l; i++)
			if (((DecodeResult) results.elementAt(i)).tripData != null)
				nTrips++;
		return nTrips;
	}

	/**
	 * check if at least one trip has been successfully decoded
	 * @param results
	 * @return true when at least one trip in this array is decoded
	 */
	public static boolean hasDecoded(Vector results) {
		int i, l;

		for (i = 0, l = results.size(); i < l; i++)
			if (((DecodeResult) results.elementAt(i)).tripData != null)
				break;

		// i stops below l only when a result with tripData was found; an empty vector gives false.
		if (i < l)
			return true;

		return false;
	}

	/**
	 * check if specified file is already contained within the trips array
	 * @param results
	 * @param file
	 * @return true if file found in already processed files
	 */
	public static boolean containsFile(Vector results, File file) {
		int i, j, k, l;
		DecodeResult a; // current analyzed trip associated files
		for (i = 0, j = results.size(); i < j; i++) { // search for the file within each trip already processed
			a = (DecodeResult)results.elementAt(i);
			// Files are compared with File.equals, which compares abstract paths, not file
			// contents.
			if (a.files != null) {
				for (k = 0, l = a.files.size(); k < l; k++)
					if (file.equals(a.files.elementAt(k))) // found the file among processed in some trip
						return true;
			}
		}
		return false; // file not found
	}
}
