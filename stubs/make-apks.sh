#!/usr/bin/env bash
# Builds the small signed APKs the stub servers serve (stubs/apks/*.apk): one manifest each, made
# with Debian's aapt and signed (v1 + v2) by apksigner with a throw-away key. Run once by hand;
# the APKs are kept in the repository. Each line below: file package versionCode versionName.
set -euo pipefail
cd "$(dirname "$0")"
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
keytool -genkeypair -keystore "$work/stub.jks" -storepass stubstub -keypass stubstub -alias stub \
  -keyalg RSA -keysize 2048 -validity 36500 -dname CN=SollaRelStub >/dev/null 2>&1
while read -r file package code name; do
  [ -n "$file" ] || continue
  cat > "$work/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$package"
    android:versionCode="$code" android:versionName="$name">
  <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="29"/>
  <application android:label="$package"/>
</manifest>
XML
  aapt package -f -M "$work/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "apks/$file"
  apksigner sign --ks "$work/stub.jks" --ks-pass pass:stubstub --v1-signing-enabled true --v2-signing-enabled true \
    --v4-signing-enabled false "apks/$file"
done <<LIST
notes.apk org.example.notes 5 1.4.0
files.apk org.example.files 12 2.1.0
calculator.apk org.example.calculator 3 1.0.2
torch.apk org.example.torch 7 3.0.0
messenger.apk org.example.messenger 41 5.2.1
mail.apk org.example.mail 9 0.9.0
player.apk org.example.player 20 2.0.0
gallery.apk org.example.gallery 15 1.5.0
podcasts.apk org.example.podcasts 4 1.0.3
chess.apk org.example.chess 33 4.1.0
puzzle.apk org.example.puzzle 2 1.1.0
sudoku.apk org.example.sudoku 8 2.3.0
rustore.apk ru.vk.store 110905 1.109.0.5
newpipe.apk org.schabi.newpipe 1003 0.28.0
termux.apk com.termux 1022 0.118.2
aegis.apk com.beemdevelopment.aegis 77 3.3.4
sollarel.apk dev.sollarel 18 0.1.17
LIST
