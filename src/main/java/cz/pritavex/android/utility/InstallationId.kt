/*
 * Gives each installation an identifier: a random UUID stored as UTF-8 in a file in the app's
 * files directory and cached in memory after the first read. Access is synchronized, so concurrent
 * first calls cannot both create the file.
 */
package cz.pritavex.android.utility

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.UUID

object InstallationId {

	private var sID: String? = null
	private val INSTALLATION = "INSTALLATION"

	// Reads the installation id from a file, creating it with a random UUID on first use
	@Synchronized
	fun installationId(context: Context): String {
		if (sID == null) {
			val installation = File(context.filesDir, INSTALLATION)
			try {
				if (!installation.exists())
					writeInstallationFile(installation)
				sID = readInstallationFile(installation)
			} catch (e: Exception) {
				// Any I/O failure is rethrown unchecked, and sID stays null, so the next call
				// tries again.
				throw RuntimeException(e)
			}
		}
		return sID!!
	}

	private fun readInstallationFile(installation: File): String {
		val f = RandomAccessFile(installation, "r")
		// The whole file is read at once; for the UUID string this is 36 bytes.
		val bytes = ByteArray(f.length().toInt())
		f.readFully(bytes)
		f.close()
		return String(bytes, Charsets.UTF_8)
	}

	private fun writeInstallationFile(installation: File) {
		val out = FileOutputStream(installation)
		val id = UUID.randomUUID().toString()
		out.write(id.toByteArray(Charsets.UTF_8))
		out.close()
	}

}
