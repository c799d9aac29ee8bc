/*
 * Turns attendance, sales and customer records into files in an "exports" folder under the app's
 * external files directory, then passes each file to the system share sheet. Each public export
 * method runs inside runCatching and writes its content through a UTF-8 writer. It then calls
 * shareExportedFile and returns the file's absolute path, so any exception, including one thrown
 * while sharing, comes back as a failed Result. The two .xls exports are HTML that spreadsheet
 * apps open as a worksheet; the attendance export wraps that HTML in a multipart MHTML file so the
 * photos are carried inside it. escapeXml and escapeCsv stop user text from breaking the markup or
 * the CSV fields.
 */
package com.lannotro.staffcontrol.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.lannotro.staffcontrol.model.AttendanceRecord
import com.lannotro.staffcontrol.model.CustomerEntryType
import com.lannotro.staffcontrol.model.PaymentType
import com.lannotro.staffcontrol.model.PromotorCustomerEntry
import com.lannotro.staffcontrol.model.SalesReport
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state: date formatters, builders and the currency formatter are created fresh on every
 * call, so separate calls share no mutable data.
 */
object ReportExportHelper {

    /**
     * Builds an Excel file (.xls) as a multipart/related MHTML document with the attendance
     * photos embedded as image parts, writes it to the exports folder and shares it.
     */
    fun exportAttendanceExcel(
        context: Context,
        records: List<AttendanceRecord>
    ): Result<String> = runCatching {
        // The timestamp has one-second resolution, so two exports in the same second get the same
        // filename, and FileOutputStream overwrites the earlier file.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val filename = "Rekap_Absensi_Lannotro_$timestamp.xls"

        // If the folder cannot be created, opening the FileOutputStream below throws, and
        // runCatching turns that into a failed Result.
        val outputDir = File(context.getExternalFilesDir(null), "exports")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        val file = File(outputDir, filename)

        // One embedded image: its Content-Location and its base64 payload
        data class PhotoPart(val locationId: String, val base64Data: String)

        // This string marks the start of every part, and the timestamp makes it differ between
        // exports. The closing delimiter is the same string followed by "--".
        val boundary = "----=_NextPart_LannotroStaffControl_${System.currentTimeMillis()}"
        // Filled while the rows are built and written after the HTML part, so image parts appear
        // in the same order as their rows.
        val imageParts = mutableListOf<PhotoPart>()

        val htmlBuilder = StringBuilder()
        htmlBuilder.append("<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\">\n")
        htmlBuilder.append("<head>\n")
        htmlBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n")
        // This conditional block is read only by Office. It names the worksheet and keeps
        // gridlines visible.
        htmlBuilder.append("<!--[if gte mso 9]><xml><x:ExcelWorkbook><x:ExcelWorksheets><x:ExcelWorksheet><x:Name>Rekap Presensi</x:Name><x:WorksheetOptions><x:DisplayGridlines/></x:WorksheetOptions></x:ExcelWorksheet></x:ExcelWorksheets></x:ExcelWorkbook></xml><![endif]-->\n")
        htmlBuilder.append("<style>\n")
        htmlBuilder.append("body { font-family: 'Segoe UI', Calibri, Arial, sans-serif; margin: 15px; }\n")
        htmlBuilder.append("table { border-collapse: collapse; margin-top: 10px; }\n")
        htmlBuilder.append("th { background-color: #B71C1C; color: #FFFFFF; font-weight: bold; border: 1px solid #7F1D1D; text-align: center; vertical-align: middle; height: 35px; font-size: 11pt; }\n")
        htmlBuilder.append("td { border: 1px solid #CBD5E1; text-align: center; vertical-align: middle; font-size: 10pt; color: #1E293B; }\n")
        // The tall data rows leave room for the 75px photos placed in them.
        htmlBuilder.append("tr.data-row { height: 85px; }\n")
        htmlBuilder.append(".hdr-title { font-size: 15pt; font-weight: bold; color: #B71C1C; text-align: center; height: 30px; border: none; }\n")
        htmlBuilder.append(".hdr-sub { font-size: 9.5pt; color: #64748B; text-align: center; height: 20px; border: none; }\n")
        htmlBuilder.append(".no-foto { font-style: italic; color: #94A3B8; font-size: 9pt; }\n")
        htmlBuilder.append("</style>\n")
        htmlBuilder.append("</head>\n")
        htmlBuilder.append("<body>\n")
        htmlBuilder.append("<table>\n")

        // Document Header Rows
        htmlBuilder.append("<tr><td colspan=\"7\" class=\"hdr-title\">REKAPITULASI PRESENSI KARYAWAN</td></tr>\n")
        // The Indonesian locale gives month names in Indonesian in the export date.
        htmlBuilder.append("<tr><td colspan=\"7\" class=\"hdr-sub\">Lannotro Staff Control • Tanggal Ekspor: ${SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID")).format(Date())}</td></tr>\n")
        htmlBuilder.append("<tr style=\"height: 10px;\"><td colspan=\"7\" style=\"border:none;\"></td></tr>\n")

        // Table Headings
        htmlBuilder.append("<tr>\n")
        htmlBuilder.append("<th style=\"width: 45pt;\">No</th>\n")
        htmlBuilder.append("<th style=\"width: 140pt;\">Nama</th>\n")
        htmlBuilder.append("<th style=\"width: 110pt;\">Hari & Tanggal</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Jam Clock In</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Foto Clock In</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Jam Clock Out</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Foto Clock Out</th>\n")
        htmlBuilder.append("</tr>\n")
        htmlBuilder.append("</thead>\n")
        htmlBuilder.append("<tbody>\n")

        // index + 1 fills the 1-based No column, and index is also part of each image id.
        records.forEachIndexed { index, item ->
            htmlBuilder.append("<tr class=\"data-row\">\n")
            htmlBuilder.append("<td style=\"font-weight: bold;\">${index + 1}</td>\n")
            htmlBuilder.append("<td style=\"text-align: left; padding-left: 8px; font-weight: 600;\">${escapeXml(item.userName)}</td>\n")
            
            val displayDate = item.date.ifBlank { "-" }
            htmlBuilder.append("<td style=\"font-weight: 500; color: #334155;\">${escapeXml(displayDate)}</td>\n")
            
            // A null or blank clock-in time shows "-". Time values are inserted without escapeXml.
            val displayClockIn = item.clockInTime?.ifBlank { "-" } ?: "-"
            htmlBuilder.append("<td style=\"font-weight: bold; color: #16A34A;\">${displayClockIn}</td>\n")
            
            htmlBuilder.append("<td>\n")
            // cleanBase64 returns "" for a null or blank photo, which selects the "-" placeholder
            // instead of an image part.
            val inBase64 = cleanBase64(item.clockInPhotoBase64)
            if (inBase64.isNotBlank()) {
                val inImgId = "photo_in_${item.id}_$index.jpg"
                imageParts.add(PhotoPart(inImgId, inBase64))
                htmlBuilder.append("<img src=\"$inImgId\" width=\"75\" height=\"75\" style=\"width:75px;height:75px;border-radius:4px;\" alt=\"Foto Masuk\" />\n")
            } else {
                htmlBuilder.append("<span class=\"no-foto\">-</span>\n")
            }
            htmlBuilder.append("</td>\n")
            
            val displayClockOut = item.clockOutTime?.ifBlank { "-" } ?: "-"
            htmlBuilder.append("<td style=\"font-weight: bold; color: #DC2626;\">${displayClockOut}</td>\n")
            
            htmlBuilder.append("<td>\n")
            // Mirrors the clock-in cell but uses a "photo_out_" prefix, so a record's in and out
            // photos never share a location.
            val outBase64 = cleanBase64(item.clockOutPhotoBase64)
            if (outBase64.isNotBlank()) {
                val outImgId = "photo_out_${item.id}_$index.jpg"
                imageParts.add(PhotoPart(outImgId, outBase64))
                htmlBuilder.append("<img src=\"$outImgId\" width=\"75\" height=\"75\" style=\"width:75px;height:75px;border-radius:4px;\" alt=\"Foto Pulang\" />\n")
            } else {
                htmlBuilder.append("<span class=\"no-foto\">-</span>\n")
            }
            htmlBuilder.append("</td>\n")
            
            htmlBuilder.append("</tr>\n")
        }

        htmlBuilder.append("</table>\n")
        htmlBuilder.append("</body>\n")
        htmlBuilder.append("</html>")

        // The HTML holds only the image references; the photo data stays in imageParts until it is
        // written below.
        val htmlContent = htmlBuilder.toString()

        // Compile multipart/related MHTML structure
        FileOutputStream(file).use { fos ->
            OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                // MHTML Header
                writer.write("MIME-Version: 1.0\r\n")
                writer.write("X-Document-Type: Workbook\r\n")
                // The empty line after this header ends the top-level header block, just as each
                // part's headers end with an empty line.
                writer.write("Content-Type: multipart/related; boundary=\"$boundary\"\r\n")
                writer.write("\r\n")

                // Part 1: The main HTML layout
                writer.write("--$boundary\r\n")
                writer.write("Content-Location: file:///C:/sheet.htm\r\n")
                writer.write("Content-Transfer-Encoding: 7bit\r\n")
                writer.write("Content-Type: text/html; charset=\"utf-8\"\r\n")
                writer.write("\r\n")
                writer.write(htmlContent)
                writer.write("\r\n\r\n")

                // Part 2...N: Base64-encoded image parts
                imageParts.forEach { img ->
                    writer.write("--$boundary\r\n")
                    // Must equal the base location plus the locationId used in the img src, so the
                    // spreadsheet app can match this part to its cell.
                    writer.write("Content-Location: file:///C:/${img.locationId}\r\n")
                    writer.write("Content-Transfer-Encoding: base64\r\n")
                    writer.write("Content-Type: image/jpeg\r\n")
                    writer.write("\r\n")
                    
                    // Split Base64 into 76-character chunks with CRLF separator
                    val rawData = img.base64Data
                    var offset = 0
                    val chunkSize = 76
                    // MIME limits base64 lines to 76 characters. For example, a 200-character
                    // payload is written as lines of 76, 76 and 48 characters, each ending in
                    // CRLF. A blank photo never reaches this loop because it adds no part.
                    while (offset < rawData.length) {
                        val end = minOf(offset + chunkSize, rawData.length)
                        writer.write(rawData.substring(offset, end))
                        writer.write("\r\n")
                        offset = end
                    }
                    // Blank line between the end of this part's data and the next boundary.
                    writer.write("\r\n")
                }

                // Footer Boundary
                writer.write("--$boundary--\r\n")
                writer.flush()
            }
        }

        // Sharing runs only after the writer has closed, so the file is complete. If sharing
        // throws, the Result is a failure even though the file stays on disk.
        shareExportedFile(context, file, "Bagikan Rekap Absensi Excel (.xls)", "application/vnd.ms-excel")
        file.absolutePath
    }

    /**
     * Accepts either plain base64 or a data URL. In "data:image/jpeg;base64,ABCD" the text after
     * the first "base64," (7 characters, hence +7) is kept, giving "ABCD". Null or blank input
     * returns "". Spaces, CR and LF are removed so the 76-character split above sets all line
     * breaks; other whitespace such as tabs is kept.
     */
    private fun cleanBase64(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        var data = raw.trim()
        val prefixIndex = data.indexOf("base64,")
        if (prefixIndex != -1) {
            data = data.substring(prefixIndex + 7)
        }
        return data.replace("\n", "").replace("\r", "").replace(" ", "")
    }

    /**
     * Produces a CSV table for sales reports, shares it and returns its absolute path.
     */
    fun exportSalesCsv(
        context: Context,
        reports: List<SalesReport>
    ): Result<String> = runCatching {
        // Same naming scheme as the attendance export, so two sales exports in the same second
        // also write to one file.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val filename = "Rekap_Penjualan_$timestamp.csv"

        val outputDir = File(context.getExternalFilesDir(null), "exports")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        val file = File(outputDir, filename)

        // Rows are streamed straight to the file, with the seven-column header row first; each
        // data row below follows that column order.
        FileOutputStream(file).use { fos ->
            OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                // Header row
                writer.append("ID Laporan,Nama Promotor,Nama Produk,Qty Terjual,Total Penjualan (Rp),Waktu Input,Status Verifikasi\n")

                reports.forEach { r ->
                    val verStatus = if (r.verifiedByHeadStore) "Terverifikasi HeadStore" else "Menunggu Verifikasi"
                    // Every field is quoted, so commas inside names stay within one field. Text
                    // fields pass through escapeCsv, while qtySold and totalAmountRp are written
                    // in their toString form. A product named Oli "X" is written as "Oli ""X""".
                    writer.append("\"${escapeCsv(r.id)}\",\"${escapeCsv(r.promotorName)}\",\"${escapeCsv(r.productName)}\",\"${r.qtySold}\",\"${r.totalAmountRp}\",\"${escapeCsv(r.timestamp)}\",\"$verStatus\"\n")
                }
                writer.flush()
            }
        }
        shareExportedFile(context, file, "Bagikan Rekap Penjualan CSV", "text/csv")
        file.absolutePath
    }

    // Doubles embedded quotes so a value stays inside its quoted CSV field, and prefixes
    // a leading formula character with an apostrophe so spreadsheets read the value as text
    private fun escapeCsv(value: Any?): String {
        // Any?.toString() returns "null" for a null value, so a null field is written as the text
        // null. For example, "=1+1" becomes "'=1+1" and "-5" becomes "'-5". The apostrophe is
        // added before quotes are doubled, so the doubling still covers the whole value.
        val text = value.toString()
        val guarded = if (text.isNotEmpty() && text[0] in "=+-@\t\r") "'$text" else text
        return guarded.replace("\"", "\"\"")
    }

    /**
     * Produces a styled Excel (.xls) HTML spreadsheet file containing all recorded customer data.
     */
    fun exportCustomerEntriesExcel(
        context: Context,
        entries: List<PromotorCustomerEntry>
    ): Result<String> = runCatching {
        // Same one-second timestamp naming as the other exports.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val filename = "Data_Customer_Lannotro_$timestamp.xls"

        val outputDir = File(context.getExternalFilesDir(null), "exports")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        val file = File(outputDir, filename)

        val htmlBuilder = StringBuilder()
        htmlBuilder.append("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\">\n")
        htmlBuilder.append("<head>\n")
        htmlBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n")
        htmlBuilder.append("<!--[if gte mso 9]><xml><x:ExcelWorkbook><x:ExcelWorksheets><x:ExcelWorksheet><x:Name>Database Customer</x:Name><x:WorksheetOptions><x:DisplayGridlines/></x:WorksheetOptions></x:ExcelWorksheet></x:ExcelWorksheets></x:ExcelWorkbook></xml><![endif]-->\n")
        htmlBuilder.append("<style>\n")
        htmlBuilder.append("body { font-family: 'Segoe UI', Calibri, Arial, sans-serif; margin: 15px; }\n")
        htmlBuilder.append("table { border-collapse: collapse; margin-top: 10px; width: 100%; }\n")
        htmlBuilder.append("th { background-color: #BE185D; color: #FFFFFF; font-weight: bold; border: 1px solid #9D174D; text-align: center; vertical-align: middle; height: 36px; font-size: 10.5pt; }\n")
        htmlBuilder.append("td { border: 1px solid #CBD5E1; text-align: left; vertical-align: middle; font-size: 10pt; color: #1E293B; padding: 6px 8px; }\n")
        htmlBuilder.append(".hdr-title { font-size: 15pt; font-weight: bold; color: #BE185D; text-align: center; height: 32px; border: none; }\n")
        htmlBuilder.append(".hdr-sub { font-size: 9.5pt; color: #64748B; text-align: center; height: 20px; border: none; }\n")
        htmlBuilder.append(".badge-tanya { background-color: #FEF3C7; color: #92400E; font-weight: bold; padding: 2px 6px; border-radius: 4px; text-align: center; display: inline-block; }\n")
        htmlBuilder.append(".badge-beli { background-color: #DCFCE7; color: #166534; font-weight: bold; padding: 2px 6px; border-radius: 4px; text-align: center; display: inline-block; }\n")
        htmlBuilder.append("</style>\n")
        htmlBuilder.append("</head>\n")
        htmlBuilder.append("<body>\n")
        htmlBuilder.append("<table>\n")

        // Document Headers
        htmlBuilder.append("<tr><td colspan=\"10\" class=\"hdr-title\">DATABASE DATA CUSTOMER LANNOTRO</td></tr>\n")
        // The Total figure is entries.size, which equals the number of data rows written below.
        htmlBuilder.append("<tr><td colspan=\"10\" class=\"hdr-sub\">Lannotro Staff Control • Diekspor pada: ${SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID")).format(Date())} • Total: ${entries.size} Data</td></tr>\n")
        htmlBuilder.append("<tr style=\"height: 10px;\"><td colspan=\"10\" style=\"border:none;\"></td></tr>\n")

        // Columns Table Headings
        htmlBuilder.append("<thead>\n")
        htmlBuilder.append("<tr>\n")
        htmlBuilder.append("<th style=\"width: 35pt; text-align:center;\">No</th>\n")
        htmlBuilder.append("<th style=\"width: 85pt;\">Tipe Customer</th>\n")
        htmlBuilder.append("<th style=\"width: 120pt;\">Nama Customer</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Nomor HP</th>\n")
        htmlBuilder.append("<th style=\"width: 80pt;\">Metode Bayar</th>\n")
        htmlBuilder.append("<th style=\"width: 110pt;\">Leasing</th>\n")
        htmlBuilder.append("<th style=\"width: 95pt;\">Harga Beli</th>\n")
        htmlBuilder.append("<th style=\"width: 150pt;\">Alasan / Minat (Reason)</th>\n")
        htmlBuilder.append("<th style=\"width: 110pt;\">Nama Promotor</th>\n")
        htmlBuilder.append("<th style=\"width: 110pt;\">Waktu Input</th>\n")
        htmlBuilder.append("</tr>\n")
        htmlBuilder.append("</thead>\n")
        htmlBuilder.append("<tbody>\n")

        // A single rupiah formatter serves every row. Setting maximumFractionDigits to 0 drops the
        // decimal part.
        val currencyFormatter = NumberFormat.getCurrencyInstance(Locale("id", "ID"))
        currencyFormatter.maximumFractionDigits = 0

        entries.forEachIndexed { index, entry ->
            val isBeli = entry.entryType == CustomerEntryType.BELI
            val badgeHtml = if (isBeli) {
                "<span class=\"badge-beli\">BELI</span>"
            } else {
                "<span class=\"badge-tanya\">TANYA-TANYA</span>"
            }

            // For a purchase, any paymentType other than CASH is labelled "Kredit".
            val paymentMethod = if (isBeli) {
                if (entry.paymentType == PaymentType.CASH) "Cash" else "Kredit"
            } else "-"

            // Leasing is shown only for PaymentType.KREDIT, and a null leasingName shows "-".
            val leasingDisplay = if (isBeli && entry.paymentType == PaymentType.KREDIT) {
                entry.leasingName ?: "-"
            } else "-"

            // A null, zero or negative price shows "-". The formatter output goes into the cell
            // without escapeXml.
            val priceDisplay = if (isBeli && entry.purchasePrice != null && entry.purchasePrice > 0) {
                currencyFormatter.format(entry.purchasePrice)
            } else "-"

            // Reason is shown only for entries that are not purchases, and a null or blank reason
            // becomes "-".
            val reasonDisplay = if (!isBeli) {
                entry.reason?.ifBlank { "-" } ?: "-"
            } else "-"

            htmlBuilder.append("<tr>\n")
            htmlBuilder.append("<td style=\"text-align:center; font-weight:bold;\">${index + 1}</td>\n")
            htmlBuilder.append("<td style=\"text-align:center;\">$badgeHtml</td>\n")
            htmlBuilder.append("<td style=\"font-weight:600;\">${escapeXml(entry.customerName)}</td>\n")
            // The mso-number-format '@' style tells Excel to keep the cell as text, so the phone
            // number is not read as a number.
            htmlBuilder.append("<td style=\"mso-number-format:'\\@';\">${escapeXml(entry.customerPhone)}</td>\n")
            htmlBuilder.append("<td style=\"text-align:center;\">${escapeXml(paymentMethod)}</td>\n")
            htmlBuilder.append("<td>${escapeXml(leasingDisplay)}</td>\n")
            htmlBuilder.append("<td style=\"text-align:right; font-weight:bold; color:#15803D;\">${priceDisplay}</td>\n")
            htmlBuilder.append("<td>${escapeXml(reasonDisplay)}</td>\n")
            // A null storeName shows the fallback "Toko" inside the parentheses.
            htmlBuilder.append("<td>${escapeXml(entry.promotorName)} (${escapeXml(entry.storeName ?: "Toko")})</td>\n")
            htmlBuilder.append("<td style=\"font-size:9pt; color:#64748B;\">${escapeXml(entry.timestamp)}</td>\n")
            htmlBuilder.append("</tr>\n")
        }

        htmlBuilder.append("</tbody>\n")
        htmlBuilder.append("</table>\n")
        htmlBuilder.append("</body>\n")
        htmlBuilder.append("</html>\n")

        val htmlContent = htmlBuilder.toString()

        // There are no embedded images here, so the HTML is written as-is with no MHTML wrapper.
        FileOutputStream(file).use { fos ->
            OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                writer.write(htmlContent)
                writer.flush()
            }
        }

        shareExportedFile(context, file, "Bagikan Database Customer Excel (.xls)", "application/vnd.ms-excel")
        file.absolutePath
    }

    /**
     * Used on the user-supplied text in the HTML exports. Quotes are escaped too, so the result is
     * also usable inside attribute values.
     */
    internal fun escapeXml(text: String): String {
        // "&" must be replaced first. Otherwise the entities added by the later replacements would
        // be escaped again, for example "&lt;" would become "&amp;lt;". "A&B<" becomes
        // "A&amp;B&lt;".
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    internal fun shareExportedFile(context: Context, file: File, title: String, mimeType: String) {
        // The authority must match a FileProvider the app declares. getUriForFile throws
        // IllegalArgumentException when the file lies outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // The read grant lets the receiving app open the content URI without needing access to
            // the app's storage.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, title).apply {
            // NEW_TASK lets startActivity work when the context passed in is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
